/*
 * Declares the callbacks a live player reports through. They cover loading with a master URL,
 * errors, start, pause, resume and close. They also cover full-screen and window changes with a
 * WindowStyle and size, control visibility, video rotation and orientation toggling.
 */
package com.elnoren.mobile.live;

public interface LivePlayerListener2 {
    void onLiveLoaded(LiveParams liveParams, String masterUrl);

    void onLiveError();

    void onLiveStarted(LiveParams liveParams /*状态数据*/);

    void onLivePaused(LiveParams liveParams /*状态数据*/);

    void onLiveResumed(LiveParams liveParams /*状态数据*/);

    void onLiveClosed();

    void onFullScreenChanged(LiveParams liveParams, WindowStyle style, int window_width, int window_height);

    void onWindowChanged(LiveParams liveParams, WindowStyle style, int window_width, int window_height);

    void onControlsChanged(boolean showTopController, boolean showBottomController, boolean showPlaySetting, boolean hideControllerView);

    /* 旋转画面 */
    void onRotateVideo();

    /* 横竖屏切换 */
    void onToggleOrientation();
}
