/*
 * Pairs a destination with a payload. The private constructor forces creation through create(),
 * which infers T from the payload argument.
 */
package com.elnoren.study.screencast.websocket.message;

import java.io.Serializable;

/**
 * 消息封装类
 */
public class WSMessage<T> implements Serializable {
    protected String destination;
    protected T payload;

    private WSMessage(String destination, T payload) {
        this.destination = destination;
        this.payload = payload;
    }

    public String getDestination() {
        return destination;
    }

    public T getPayload() {
        return payload;
    }

    public static <T> WSMessage<T> create(String dest, T payload) {
        return new WSMessage<>(dest, payload);
    }
}
