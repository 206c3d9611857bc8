package com.gartetor.glide;

/** Told how far the download of one image url has come. */
public interface ProgressListener {
    /** contentLength is -1 when the server gives no length; isFinish is true once the body is read to its end. */
    void onProgress(long readLength, long contentLength, boolean isFinish);
}
