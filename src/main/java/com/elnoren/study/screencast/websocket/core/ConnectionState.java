/*
 * Carries one connection state that OkWebSocketClient reports to its ConnectionStateListener: an
 * int type from Type2, an optional reason message and, for open states, the handshake response
 * headers. The static factories choose the type, and the is* predicates only compare it, so for
 * each of the four constants exactly one predicate is true.
 */
package com.elnoren.study.screencast.websocket.core;

import java.util.TreeMap;

/**
 * Desc：代表 WebSocket 的连接状态
 */
public class ConnectionState {
    //状态类型
    public static class Type2 {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int OPEN = 2;
        public static final int FAILED = 3;
    }


    public static ConnectionState failed() {
        return new ConnectionState(Type2.FAILED, (String) null);
    }

    public static ConnectionState open() {
        return new ConnectionState(Type2.OPEN, (TreeMap<String, String>) null, (String) null);
    }

    /**
     * headers is set only through the three-argument constructor; open() leaves it null, while
     * this factory carries the response headers.
     */
    public static ConnectionState openWithHeaders(TreeMap<String, String> headers) {
        return new ConnectionState(Type2.OPEN, headers, (String) null);
    }

    public static ConnectionState connecting() {
        return new ConnectionState(Type2.CONNECTING, (String) null);
    }

    public static ConnectionState disconnected() {
        return new ConnectionState(Type2.DISCONNECTED, (String) null);
    }

    /**
     * Used when the socket drops, with either the close reason or the failure's exception message,
     * which may itself be null.
     */
    public static ConnectionState disconnectedWithReason(String reason) {
        return new ConnectionState(Type2.DISCONNECTED, reason);
    }

    public int type;
    public TreeMap<String, String> headers;
    public String message;

    public ConnectionState(int type, String message) {
        this.type = type;
        this.message = message;
    }


    public ConnectionState(int type, TreeMap<String, String> headers, String message) {
        this.type = type;
        this.headers = headers;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public TreeMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * connecting 状态
     */
    public boolean isConnecting() {
        return this.type == Type2.CONNECTING;
    }

    /**
     * opened 状态
     */
    public boolean isOpen() {
        return this.type == Type2.OPEN;
    }

    /**
     * disconnected 状态
     */
    public boolean isDisconnected() {
        return this.type == Type2.DISCONNECTED;
    }

    /**
     * 失败状态
     */
    public boolean isFailed() {
        return this.type == Type2.FAILED;
    }

}
