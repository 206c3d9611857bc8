/*
 * Callback notified when the cast panel is shown or hidden.
 */
package com.elnoren.study.screencast.controllerpanel;

/**
 * 视频投屏面板显隐监听
 */
public interface PanelVisibilityListener {
    void onShow();
    void onHide();
}
