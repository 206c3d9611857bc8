/*
 * Contract implemented by OkWebSocketClient: connecting, sending text or bytes, retrying and
 * closing, with callbacks for messages and state.
 */
package com.elnoren.study.screencast.websocket.core;

public interface WebSocketClient2 {
    void reconnect();

    boolean sendText(String text);

    boolean sendBytes(byte[] bytes);

    void setMessageListener(MessageListener listener);

    void setStateListener(ConnectionStateListener listener);

    void close();

    void connect();
}
