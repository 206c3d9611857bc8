package com.elnoren.mobile.live;

/**
 * Host-side callbacks for live window, control, play-url and stop events.
 */
public interface LiveEventListener {
    /**
     * 直播界面尺寸回调
     * @param liveParams 直播参数
     * @param liveWindowStyle 直播窗口样式
     * @param liveWidth 直播窗口宽度
     * @param liveHeight 直播窗口高度
     */
    void onWindowChanged(LiveParams liveParams, WindowStyle liveWindowStyle, int liveWidth, int liveHeight);

    /**
     * 控件显示隐藏回调
     */
    void onControlsChanged(boolean topVisible, boolean bottomVisible, boolean leftVisible, boolean rightVisible);

    /**
     * 播放地址切换
     */
    void onPlayUrlChanged(LiveParams liveParams, String playUrl);

    /**
     * 停止播放回调
     */
    void onLiveStopped(LiveParams liveParams);
}
