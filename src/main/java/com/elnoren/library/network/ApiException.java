/*
 * Defines an IOMessageException for interface errors. The no-argument constructor uses
 * DEFAULT_MESSAGE and the other uses the caller's message.
 */
package com.elnoren.library.network;

import com.elnoren.library.exception.IOMessageException;

/**
 * 接口异常
 */
public class ApiException extends IOMessageException {

    public static final String DEFAULT_MESSAGE = "接口异常";

    public ApiException() {
        super(DEFAULT_MESSAGE);
    }

    public ApiException(String message) {
        super(message);
    }
}
