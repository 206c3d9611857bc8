package com.elnoren.video.download;

/**
 * What a video download tells its listener, each call naming the video by its id. Progress,
 * completion, failure and cancellation come from every download; the other steps only matter to
 * some listeners, so they do nothing unless overridden.
 */
public interface DownloadListener {

    default void onStart(String videoId) {
    }

    /** The length of the file is known (from the server's answer), before the data comes. */
    default void onPrepared(String videoId, int length) {
    }

    default void onFileLength(String videoId, int length) {
    }

    void onProgress(String videoId, int exist, int total);

    void onComplete(String videoId);

    void onError(String videoId, Exception e);

    void onCancel(String videoId);

    default void onStopped(String videoId) {
    }

    default void onPaused(String videoId) {
    }

    /** The storage has no room left for the file. */
    default void onNoSpace(String videoId) {
    }
}
