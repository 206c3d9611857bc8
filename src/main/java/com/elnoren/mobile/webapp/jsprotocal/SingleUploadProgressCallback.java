/*
 * Shows the wait indicator when a single-file upload starts, unless the Activity is finishing;
 * SingleUploadResultObserver hides it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.upload.CloudFileUploader;

public class SingleUploadProgressCallback implements CloudFileUploader.UploadProgressListener {
    private final SingleFileUploadObserver outer;

    public SingleUploadProgressCallback(SingleFileUploadObserver outer) {
        this.outer = outer;
    }

    /**
     * Byte progress is ignored; only the start of the upload matters here.
     */
    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

    }

    @Override
    public void onStart() {
        if(outer.activity.isFinishing())return;
        outer.executor.webClient.showLoading(outer.activity.getString(R.string.common_please_wait));
    }
}
