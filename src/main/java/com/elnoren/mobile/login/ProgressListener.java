/*
 * Receives upload progress, which FileRequestBody supplies as whole percentages from 0 to 100.
 */
package com.elnoren.mobile.login;

/**
 * 监听文件上传的进度回调
 */

public interface ProgressListener {
    void onProgress(int progress);
}
