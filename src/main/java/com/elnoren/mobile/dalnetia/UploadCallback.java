/*
 * Callback for upload start, progress and the final Result, with the same three methods as
 * FileUploadTask.UploadFileListener.
 */
package com.elnoren.mobile.dalnetia;

import com.gartetor.loader.Result;

public interface UploadCallback {

    void onResult(Result result);

    void onProgress(int current, int total);

    void onStart();
}
