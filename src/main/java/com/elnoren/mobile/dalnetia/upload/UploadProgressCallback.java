package com.elnoren.mobile.dalnetia.upload;

/**
 * Reports uploaded bytes against a total, with no done flag.
 */
public interface UploadProgressCallback {
    void onProgress(long uploaded, long total);
}
