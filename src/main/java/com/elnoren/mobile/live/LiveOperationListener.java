package com.elnoren.mobile.live;

/**
 * What the live and replay operation layers report to their page: the buttons of the top and
 * bottom bars and the gestures of the LiveVideoControlView under them.
 */
public interface LiveOperationListener {
    /* back button */
    void onBack();

    /* rotates the picture by 90 degrees */
    void onRotate();

    /* forward to a chat or friend */
    void onForward();

    /* the right button of the top bar: the "more" panel */
    void onRightClick();

    /* switches between the normal and the large window */
    void onZoom();

    /* play / pause button */
    void onPlay();

    void onPraise();

    /* the chat entry: opens the chat panel */
    void onEdit();

    void onReward();

    /* the reward count: the list of rewards */
    void onRewardCountClick();

    void onScreenShot();

    void onWriteNote();

    /* shares the link of the live */
    void onShare();

    /* the live has ended and the page leaves */
    void onExit();

    /* a tap on the video: shows or hides the controls */
    void onSingleTap();

    void onDoubleTap();

    /* a drag on the video starts */
    void onGestureStart();

    /* a vertical drag on the left half: the brightness change, a fraction of the view's height */
    void onBrightnessChanged(float delta);

    /* a vertical drag on the right half: the volume change, a fraction of the view's height */
    void onVolumeChanged(float delta);

    /* a horizontal drag: the seek change, a fraction of the view's width */
    void onProgress(float delta);

    /* the finger that dragged is lifted */
    void onGestureEnd();
}
