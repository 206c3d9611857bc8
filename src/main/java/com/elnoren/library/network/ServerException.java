/*
 * Defines an IOMessageException for server errors that can carry a numeric code.
 */
package com.elnoren.library.network;

import com.elnoren.library.exception.IOMessageException;

/**
 * 服务异常
 */
public class ServerException extends IOMessageException {

    public static final String DEFAULT_MESSAGE = "服务异常，请稍后再试";

    private int code;

    public ServerException() {
        super(DEFAULT_MESSAGE);
    }

    public int getCode() {
        return code;
    }

    /**
     * Appends the code in parentheses, so 503 yields DEFAULT_MESSAGE followed by "(503)". The
     * other constructors leave code at 0.
     */
    public ServerException(int code) {
        super(DEFAULT_MESSAGE + "(" + code + ")");
        this.code = code;
    }

    public ServerException(String message) {
        super(message);
    }
}
