/*
 * Receives each incoming WebSocket message as a string, binary frames decoded UTF-8.
 */
package com.elnoren.study.screencast.websocket.core;

public interface MessageListener {
    void onMessage(String message);
}
