/*
 * Unchecked base exception for HTTP failures; every constructor only forwards to RuntimeException,
 * and the no-body and server-error subclasses add their own default messages.
 */
package com.elnoren.android.cxhttp;

import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class HttpException extends RuntimeException {
    public HttpException() {
    }

    public HttpException(@Nullable String message) {
        super(message);
    }

    public HttpException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    public HttpException(@Nullable Throwable cause) {
        super(cause);
    }

    /**
     * Only on API 24 and later; the flags control suppressed exceptions and whether a stack trace
     * is recorded.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public HttpException(@Nullable String message, @Nullable Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
