/*
 * Callbacks for live window size, control visibility, stop and play-URL changes: the same four
 * events as LiveEventListener, differing only in parameter names.
 */
package com.elnoren.mobile.live;

public interface LiveWindowListener {
    /**
     * 播放尺寸变换回调
     */
    void onWindowChanged(LiveParams liveParams, WindowStyle liveWindowStyle, int liveWidth, int liveHeight);

    /**
     * 控件显示隐藏回调
     */
    void onControlsChanged(boolean showTop, boolean showBottom, boolean showLeft, boolean showRight);

    /**
     * 停止直播回调
     */
    void onLiveStopped(LiveParams liveParams);

    /**
     * 播放地址变换回调
     */
    void onPlayUrlChanged(LiveParams liveParams, String url);
}
