package com.elnoren.mobile.downloadcenter.download;

/**
 * Hears one file download started through CallBackHub's download starter; each call carries the
 * task's tag (the id it was started with).
 */
public interface DownloadCallback {
    void onStart(String tag);

    void onPause(String tag);

    void onCancel(String tag);

    void onProgress(long finishSize, long totalSize, int percent, String tag);

    /** The file is downloaded to filepath. */
    void onComplete(String filepath, String tag);

    void onFailure(String tag);
}
