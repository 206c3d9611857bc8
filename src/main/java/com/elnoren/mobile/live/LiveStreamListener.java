/*
 * Callbacks that LiveStreamManager sends to every registered listener when the streamer reports
 * lifecycle events.
 */
package com.elnoren.mobile.live;

public interface LiveStreamListener {

    // 初始化完成
    void onInitialized();

    // 推流成功
    void onPushSucceeded();

    // 采集错误
    void onCaptureError(int what, String msg);

    // 系统Camera服务进程退出
    void onCameraExited();

    // 推流错误
    void onStreamError();
}
