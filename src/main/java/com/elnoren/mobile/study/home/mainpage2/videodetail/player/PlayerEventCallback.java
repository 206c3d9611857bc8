/*
 * Declares the events a video player reports to its host, such as close, selection, preparation,
 * play, pause, release, video change and screenshot, and how it asks the host for the current
 * video.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.player;

import android.graphics.Bitmap;

import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;

/**
 * 播放器事件回调接口
 */
public interface PlayerEventCallback {
    void onPlayerClose();
    void onVideoSelected(VideoItem videoItem);
    void onVideoPrepared(VideoItem videoItem);
    void onPlayStarted();
    void onPlayPaused();
    void onPlayerRelease();
    void onVideoChanged(VideoItem videoItem);
    VideoItem getCurrentVideo();
    void onScreenshot(Bitmap bitmap);
}
