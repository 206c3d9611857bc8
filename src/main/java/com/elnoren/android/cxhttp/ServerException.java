/*
 * HttpException that carries a numeric server code in a public final field.
 */
package com.elnoren.android.cxhttp;

import androidx.annotation.Nullable;

public class ServerException extends HttpException {

    private static final String DEFAULT_MESSAGE = "服务异常，请稍后再试";

    public final int code;

    public ServerException(int code) {
        this(code, DEFAULT_MESSAGE);
    }

    /**
     * A null message gives the default plus the code, so (503, null) yields the default + "(503)";
     * ServerException(503) passes the default itself, so no code is appended.
     */
    public ServerException(int code, @Nullable String message) {
        super(message != null ? message : DEFAULT_MESSAGE + '(' + code + ')');
        this.code = code;
    }

}
