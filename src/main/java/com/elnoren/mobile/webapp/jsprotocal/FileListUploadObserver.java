/*
 * Starts a multi-file upload when a LiveData of loaded UriFile objects emits a non-empty list. It
 * passes the uploader a progress listener and a result observer that both reach back to this
 * object for its Activity and executor. The Activity is cast to LifecycleOwner for the uploader,
 * so it must be one.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.dalnetia.upload.CloudFileUploader;

import java.util.List;

public class FileListUploadObserver implements Observer<List<UriFile>> {

    public final Activity activity;
    public final String uploadUrl;
    public final BaseJsExecutor executor;
    public final MediaSelectProtocol outer;

    public FileListUploadObserver(MediaSelectProtocol outer,Activity activity, String uploadUrl, BaseJsExecutor executor) {
        this.outer = outer;
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        this.executor = executor;
    }

    @Override
    public void onChanged(@Nullable List<UriFile> files) {
        // A null or empty emission starts nothing, so no wait indicator appears either.
        if(files != null && !files.isEmpty()){
            CloudFileUploader.getInstance().uploadFiles(
                    (LifecycleOwner) activity,
                    uploadUrl,
                    new UploadProgressCallback(FileListUploadObserver.this),
                    files,
                    new FileListUploadResultObserver(FileListUploadObserver.this));
        }
    }
}
