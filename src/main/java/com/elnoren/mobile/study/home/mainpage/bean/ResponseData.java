package com.elnoren.mobile.study.home.mainpage.bean;

/**
 * The answer of the home recommend and channel endpoints: whether the call succeeded, its data and the
 * server's message.
 */
public class ResponseData<T> {
    private boolean status;
    private T data;
    private String msg;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
