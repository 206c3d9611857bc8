/*
 * Wraps the outcome of an asynchronous call as either a success carrying data or an error carrying
 * a Throwable. The private status code set by the two static factories decides which one it is.
 */
package com.elnoren.library.async2;

import java.io.Serializable;

/**
 * 用于包装异步调用的返回结果
 *
 * @param <T> data 返回数据类型
 */
public class CallData<T> implements Serializable {

    private static final int SUCCESS = 1;
    private static final int ERROR = 0;

    /**
     * The data stays null, and isError reports true because the status is ERROR.
     */
    public static <T> CallData<T> buildError(Throwable throwable) {
        return new CallData<>(ERROR, null, throwable);
    }

    /**
     * The throwable stays null, and isSuccess reports true.
     */
    public static <T> CallData<T> buildSuccess(T data) {
        return new CallData<>(SUCCESS, data, null);
    }

    private int status;
    private T data;
    private Throwable throwable;

    private CallData(int status, T data, Throwable throwable) {
        this.status = status;
        this.data = data;
        this.throwable = throwable;
    }

    public T getData() {
        return data;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    /**
     * The setters change only the payload, never the status, so a success object can later also
     * hold a throwable.
     */
    public void setData(T data) {
        this.data = data;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
