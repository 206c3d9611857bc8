/*
 * Callback for panel visibility changes and for its dismissal.
 */
package com.elnoren.study.screencast.controllerpanel;

/**
 * 播放器面板状态监听器
 */
public interface PanelStateListener {
    void onVisibilityChanged(boolean visible);

    void onDismiss();
}
