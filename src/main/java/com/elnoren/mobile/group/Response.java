package com.elnoren.mobile.group;

/**
 * The answer of a group API call read by hand from its JSON: whether it succeeded (result 1), the
 * message to show, and the data it carries.
 */
public class Response<T> {
    private boolean result;
    private String msg;
    private T data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
