/*
 * Receives an upload task's events keyed by taskId; status carries a MultipartUploadTask STATUS_
 * code.
 */
package com.elnoren.mobile.webapp;

public interface UploadListener {
    void onStarted(String taskId, int status);
    void onProgress(String taskId, long current, long total);
    void onComplete(String taskId,int status, String response);
    void onStopped(String taskId, int status);
    void onFailed(String taskId,Throwable throwable, int status);
}
