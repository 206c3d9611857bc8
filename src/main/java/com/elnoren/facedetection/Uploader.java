package com.elnoren.facedetection;

import androidx.lifecycle.LiveData;

import com.elnoren.facedetection.bean.CollectFile;

/**
 * 上传器
 */
public interface Uploader {
    /**
     * 上传采集文件
     */
    LiveData<UploadResult> upload(CollectFile collectFile);
}
