package com.elnoren.mobile.live;

/** Thrown when a live player is used out of its life-cycle order or without its parameters. */
public class LiveException extends Exception {
    public LiveException(String message) {
        super(message);
    }
}
