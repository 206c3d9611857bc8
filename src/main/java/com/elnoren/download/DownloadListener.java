package com.elnoren.download;

import android.content.Context;

/**
 * Follows one download (or upload) by its id: prepared, started, restarted after a pause,
 * progress (bytes done, total, bytes a second), asked to confirm a large download, completed,
 * failed, stopped.
 */
public interface DownloadListener {
    void onPrepare(String id);

    void onStart(String id);

    void onRestart(String id);

    void onProgress(String id, long completedSize, long totalSize, long bytesPerSecond);

    /** True holds the download before its data is fetched: the listener asks the user first. */
    boolean confirmDownload(String id, Context context, long completedSize, long totalSize);

    void onCompleted(String id);

    void onError(String id, Throwable reason);

    void onStopped(String id);

    /** Cancelled by the user; a stop as far as the listener is concerned. */
    default void onCancel(String id) {
        onStopped(id);
    }

    /** Queued behind other downloads. */
    default void onWait(String id) {
    }

    default void onPending(String id) {
        onWait(id);
    }
}
