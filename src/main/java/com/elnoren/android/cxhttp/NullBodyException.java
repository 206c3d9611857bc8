/*
 * HttpException for a response that carries no body data. Only the no-argument constructor
 * supplies the fixed default message; the others pass their message straight through, even a null
 * one.
 */
package com.elnoren.android.cxhttp;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class NullBodyException extends HttpException {
    private static final String DEFAULT_MESSAGE = "接口返回数据为空";

    public NullBodyException() {
        super(DEFAULT_MESSAGE);
    }

    public NullBodyException(@Nullable String message) {
        super(message);
    }

    public NullBodyException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public NullBodyException(@Nullable Throwable cause) {
        super(cause);
    }

    /**
     * Limited to API 24 and later, like the matching HttpException constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public NullBodyException(@Nullable String message, @Nullable Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
