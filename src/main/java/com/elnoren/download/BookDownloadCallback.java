package com.elnoren.download;

import android.content.Context;

/**
 * DownloadListener that confirms every download and hands its events to the onDownload* hooks
 * (start, progress, complete, paused on stop, error), which do nothing until overridden.
 */
public abstract class BookDownloadCallback implements DownloadListener {
    @Override
    public void onPrepare(String id) {
    }

    @Override
    public void onStart(String id) {
        onDownloadStart(id);
    }

    @Override
    public void onRestart(String id) {
    }

    @Override
    public void onProgress(String id, long completedSize, long totalSize, long bytesPerSecond) {
        onDownloadProgress(id, completedSize, totalSize, bytesPerSecond);
    }

    @Override
    public boolean confirmDownload(String id, Context context, long completedSize, long totalSize) {
        return false;
    }

    @Override
    public void onCompleted(String id) {
        onDownloadComplete(id);
    }

    @Override
    public void onError(String id, Throwable reason) {
        onDownloadError(id, reason);
    }

    @Override
    public void onStopped(String id) {
        onDownloadPaused(id);
    }

    public void onDownloadStart(String id) {
    }

    public void onDownloadProgress(String id, long completedSize, long totalSize, long bytesPerSecond) {
    }

    public void onDownloadComplete(String id) {
    }

    /** The file is kept where it is (its download stopped or paused). */
    public void onDownloadSaved(String id) {
    }

    public void onDownloadPaused(String id) {
    }

    public void onDownloadError(String id, Throwable reason) {
    }
}
