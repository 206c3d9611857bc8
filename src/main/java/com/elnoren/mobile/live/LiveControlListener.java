/*
 * Callbacks for live playback: window size changes, control visibility, start, stop and play-URL
 * changes.
 */
package com.elnoren.mobile.live;

public interface LiveControlListener {
    /**
     * Width and height describe the live window for the given style.
     */
    void onWindowChanged2(LiveParams liveParams, WindowStyle liveWindowStyle, int liveWidth, int liveHeight);

    /**
     * 界面整体控制显示隐藏
     */
    void onControlsChanged2(boolean topVisible, boolean bottomVisible, boolean leftVisible, boolean rightVisible);

    /**
     * 开始播放
     */
    void onLiveStarted(LiveParams liveParams);

    /**
     * 停止直播
     */
    void onLiveStopped2(LiveParams liveParams);

    /**
     * 播放地址更新
     */
    void onPlayUrlChanged2(LiveParams liveParams, String url);
}
