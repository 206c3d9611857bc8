/*
 * Callback through which OkWebSocketClient reports each ConnectionState change.
 */
package com.elnoren.study.screencast.websocket.core;

public interface ConnectionStateListener {
    void onStateChanged(ConnectionState state);
}
