/*
 * Callbacks a player reports to: prepared, seek in seconds, play state changes, completion.
 */
package com.elnoren.mobile.player.course;

// 播放回调
public interface PlaybackListener {
    void onPrepared();

    void onSeek(long posSecond);

    void onPlayStateChanged(boolean playWhenReady, int playbackState);

    void onComplete();
}
