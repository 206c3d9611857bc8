/*
 * Callback that HeartbeatManager fires when replies stop or a ping cannot be sent.
 */
package com.elnoren.study.screencast.websocket.stomp.heartbeat;

public interface HeartbeatListener {
    void onTimeout();
}
