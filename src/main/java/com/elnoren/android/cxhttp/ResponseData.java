package com.elnoren.android.cxhttp;

/**
 * A parsed server answer: status (1 = success), the data it carries and the server's message.
 */
public class ResponseData<T> {
    public final int status;
    public final T data;
    public final String message;

    public ResponseData(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public ResponseData(int status, T data) {
        this(status, data, null);
    }

    public ResponseData(int status, String message) {
        this(status, null, message);
    }

    /** A failed answer carrying only its message. */
    public ResponseData(String message) {
        this(0, null, message);
    }
}
