/*
 * Callback for play, pause, stop, seek and volume actions from the panel.
 */
package com.elnoren.study.screencast.controllerpanel;

/**
 * 播放控制，播放，暂停触发
 */
public interface PlaybackControlListener {
    void onPlay();

    void onPause();

    void onStop();

    void onSeek(final int time);

    void onVolumeChanged(final int volume);
}
