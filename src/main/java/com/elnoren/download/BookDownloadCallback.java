package com.elnoren.download;

import android.content.Context;

/**
 * DownloadListener that does nothing until overridden and confirms every download.
 */
public abstract class BookDownloadCallback implements DownloadListener {
    @Override
    public void onPrepare(String id) {
    }

    @Override
    public void onStart(String id) {
    }

    @Override
    public void onRestart(String id) {
    }

    @Override
    public void onProgress(String id, long completedSize, long totalSize, long bytesPerSecond) {
    }

    @Override
    public boolean confirmDownload(String id, Context context, long completedSize, long totalSize) {
        return true;
    }

    @Override
    public void onCompleted(String id) {
    }

    @Override
    public void onError(String id, Throwable reason) {
    }

    @Override
    public void onStopped(String id) {
    }
}
