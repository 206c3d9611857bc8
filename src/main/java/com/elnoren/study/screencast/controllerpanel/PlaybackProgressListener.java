/*
 * Callback reporting playback progress for one media item of a list.
 */
package com.elnoren.study.screencast.controllerpanel;

/**
 * 播放进度变更监听器
 */
public interface PlaybackProgressListener {

    void onProgress(long id, int mediaWrapperId, boolean primary,
            int length, int playedTime);
}
