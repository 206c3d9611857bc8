package com.elnoren.mobile.office;

import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.facedetection.UploadResult;
import com.elnoren.facedetection.Uploader;
import com.elnoren.facedetection.bean.CollectFile;
import com.elnoren.facedetection.bean.FaceInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Hands the face the collector took back to the punch (FaceMatchClientRWChecker): status 1 with the image in Base64
 * as the raw data, which the punch page sends with the punch for the server to match against the face on record
 * (remoteImageUrl); the face info says whether the face is to be uploaded as the first one. Status 0 when no image.
 */
public class FaceMatchImageUploader implements Uploader {
    private final int type;
    private final String remoteImageUrl;
    private final FaceInfo faceInfo;

    public FaceMatchImageUploader(int type, String remoteImageUrl, FaceInfo faceInfo) {
        this.type = type;
        this.remoteImageUrl = remoteImageUrl;
        this.faceInfo = faceInfo;
    }

    @Override
    public LiveData<UploadResult> upload(CollectFile collectFile) {
        MutableLiveData<UploadResult> liveData = new MutableLiveData<>();
        UploadResult result = new UploadResult();
        result.setFaceInfo(faceInfo);
        File file = collectFile == null || collectFile.getPath() == null ? null : new File(collectFile.getPath());
        result.setStatus(0);
        if (file != null && file.isFile()) {
            try {
                result.setRawData(Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
                result.setStatus(1);
            } catch (IOException e) {
                result.setRawData(e.getLocalizedMessage());
            }
        }
        liveData.postValue(result);
        return liveData;
    }
}
