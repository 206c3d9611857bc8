/*
 * Multi-file counterpart of SingleUploadProgressCallback: it shows the wait indicator when the
 * upload begins unless the Activity is finishing, and ignores byte progress.
 * FileListUploadResultObserver hides the indicator.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.upload.CloudFileUploader;

public class UploadProgressCallback implements CloudFileUploader.UploadProgressListener {
    private final FileListUploadObserver outer;

    public UploadProgressCallback(FileListUploadObserver outer) {
        this.outer = outer;
    }

    @Override
    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {

    }

    @Override
    public void onStart() {
        if(outer.activity.isFinishing())return;
        outer.executor.webClient.showLoading(outer.activity.getString(R.string.common_please_wait));
    }
}
