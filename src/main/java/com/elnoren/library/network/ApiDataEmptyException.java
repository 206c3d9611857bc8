package com.elnoren.library.network;

/**
 * The server answered without the data the call asks for.
 */
public class ApiDataEmptyException extends ApiException {

    public static final String DEFAULT_MESSAGE = "接口数据为空";

    public ApiDataEmptyException() {
        super(DEFAULT_MESSAGE);
    }

    public ApiDataEmptyException(String message) {
        super(message);
    }
}
