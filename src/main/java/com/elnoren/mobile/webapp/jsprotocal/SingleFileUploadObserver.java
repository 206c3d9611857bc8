/*
 * Uploads one loaded UriFile after a size check. A progress callback shows a wait indicator, and a
 * result observer forwards the first per-file result to JS; both reach back to this object for the
 * Activity and executor.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.dalnetia.upload.CloudFileUploader;

public class SingleFileUploadObserver implements Observer<UriFile> {

    public final Activity activity;
    public final String uploadUrl;
    public final BaseJsExecutor executor;
    public final MediaSelectProtocol outer;

    public SingleFileUploadObserver(MediaSelectProtocol outer,Activity activity, String uploadUrl, BaseJsExecutor executor) {
        this.outer = outer;
        this.activity = activity;
        this.uploadUrl = uploadUrl;
        this.executor = executor;
    }

    @Override
    public void onChanged(@Nullable UriFile file) {
        if (file != null) {
            // The limit is 100*1024*1024 = 104857600 bytes. A larger file only shows a toast, so
            // nothing is uploaded and JS gets no event; null emissions are ignored.
            if(file.length() > 100*1024*1024){
                CxToast.makeText(activity,"视频文件超过100M").show();
            }else {
                CloudFileUploader.getInstance().uploadSingleFile(
                        (LifecycleOwner) activity,
                        uploadUrl,
                        new SingleUploadProgressCallback(this),
                        file,
                        new SingleUploadResultObserver(this));
            }
        }
    }
}
