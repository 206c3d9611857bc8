package com.zalveto.rtcengine.protoo;

import signal.Notification2;
import signal.Request2;
import signal.RequestError;
import signal.Response2;

/**
 * Callbacks are made directly on the thread that raised them, either the WebSocket client's thread
 * or the caller's thread, and never on the main thread.
 */
public abstract class ProtocolListener {
    /**
     * websocket连接成功的通知
     * @param isReconnect
     */
    public abstract void onConnected(boolean isReconnect);

    /**
     * websocket断开连接的通知
     * @param code
     */
    public abstract void onDisconnected(int code);

    /**
     * 返回请求的消息
     * @param request
     */
    public abstract void onRequest(Request2 request);

    /**
     * 返回请求成功的消息
     * @param response
     */
    public abstract void onResponse(Response2 response);

    /**
     * 返回请求失败的消息
     * @param error
     */
    public abstract void onError(RequestError error);

    /**
     * 返回通知的消息
     * @param notification
     */
    public abstract void onNotification(Notification2 notification);
}
