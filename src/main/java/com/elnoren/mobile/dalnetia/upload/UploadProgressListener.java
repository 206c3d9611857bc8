/*
 * Receives progress from an upload body: bytes written so far, total length, and whether writing
 * has finished.
 */
package com.elnoren.mobile.dalnetia.upload;

public interface UploadProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
