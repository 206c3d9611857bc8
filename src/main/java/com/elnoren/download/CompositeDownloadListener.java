package com.elnoren.download;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes every event on to all its listeners; a download is confirmed only when all agree.
 */
public class CompositeDownloadListener implements DownloadListener {

    public final CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onPrepare(String id) {
        for (DownloadListener l : listeners) l.onPrepare(id);
    }

    @Override
    public void onStart(String id) {
        for (DownloadListener l : listeners) l.onStart(id);
    }

    @Override
    public void onRestart(String id) {
        for (DownloadListener l : listeners) l.onRestart(id);
    }

    @Override
    public void onProgress(String id, long completedSize, long totalSize, long bytesPerSecond) {
        for (DownloadListener l : listeners) l.onProgress(id, completedSize, totalSize, bytesPerSecond);
    }

    @Override
    public boolean confirmDownload(String id, Context context, long completedSize, long totalSize) {
        for (DownloadListener l : listeners) {
            if (l.confirmDownload(id, context, completedSize, totalSize)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCompleted(String id) {
        for (DownloadListener l : listeners) l.onCompleted(id);
    }

    @Override
    public void onError(String id, Throwable reason) {
        for (DownloadListener l : listeners) l.onError(id, reason);
    }

    @Override
    public void onStopped(String id) {
        for (DownloadListener l : listeners) l.onStopped(id);
    }
}
