/*
 * Turns network and parsing exceptions into short user messages of the form "[code]text". matches
 * consults a table keyed by the exact runtime class, so subclasses of listed exceptions are not
 * matched. describe picks a localized text for each known type, and both methods share
 * getErrorCode.
 */
package com.elnoren.mobile;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnoren.android.cxhttp.HttpException;
import com.elnoren.android.cxhttp.NullBodyException;
import com.elnoren.android.cxhttp.ServerException;
import com.elnoren.library.network.ApiDataEmptyException;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import errors.ErrorHandler;

/**
 * 异常映射工具。
 */
public class ExceptionCodeMapper implements ErrorHandler {

    /**
     * Lookup is by exact class through HashMap.get. The two ServerException types share 4002, and
     * the two empty-body types share 4003.
     */
    public static final Map<Class<? extends Throwable>, Integer> EXCEPTION_CODES = new HashMap<>();

    static {
        EXCEPTION_CODES.put(JsonSyntaxException.class, 3201);
        EXCEPTION_CODES.put(HttpException.class, 4001);
        EXCEPTION_CODES.put(ServerException.class, 4002);
        EXCEPTION_CODES.put(com.elnoren.library.network.ServerException.class, 4002);
        EXCEPTION_CODES.put(NullBodyException.class, 4003);
        EXCEPTION_CODES.put(ApiDataEmptyException.class, 4003);
    }

    @Override
    public boolean matches(@NonNull Throwable tr) {
        // An unmapped class yields 0. A subclass of HttpException therefore does not match,
        // because its own class is not a key.
        return getErrorCode(tr.getClass()) > 0;
    }

    @NonNull
    @Override
    public String describe(@NonNull Context context, @NonNull Throwable tr) {
        Class<? extends Throwable> aClass = tr.getClass();
        int errorCode = getErrorCode(aClass);
        // An exception with no specific branch below, such as HttpException, ends at the generic
        // text: "[4001]" followed by cx_exception.
        if (tr instanceof JsonSyntaxException) {
            return formatMessage(errorCode,context.getString(com.elnoren.android.res.R.string.cx_exception_json_exception));
        }
        if (aClass == ServerException.class) {
            ServerException exception = (ServerException) tr;
            // The HTTP status from the exception is appended in parentheses. A code of 500 gives
            // "[4002]<server text>(500)".
            return formatMessage(errorCode,context.getString(R.string.exception_http_server) + "(" + exception.code + ")");
        }
        if (aClass == com.elnoren.library.network.ServerException.class) {
            // The library ServerException supplies its own message. A null message becomes
            // "[4002]null" through string concatenation.
            return formatMessage(errorCode,tr.getMessage());
        }
        if (aClass == NullBodyException.class || aClass == ApiDataEmptyException.class) {
            return formatMessage(errorCode,context.getString(R.string.exception_http_null_body));
        }
        return formatMessage(errorCode,context.getString(com.elnoren.android.res.R.string.cx_exception));
    }

    /**
     * For example, formatMessage(4003, "x") returns "[4003]x".
     */
    public final String formatMessage(int errorCode,String msg){
        return "["+errorCode+"]"+msg;
    }

    public final int getErrorCode(Class<? extends Throwable> className) {
        Integer code = EXCEPTION_CODES.get(className);
        return code != null ? code : 0;
    }

}
