/*
 * Generic response envelope with an int result code, an error message and a payload of type T,
 * each with a getter and setter; serializing an instance also needs its payload to be
 * Serializable.
 */
package com.elnoren.study.httpclient;

import java.io.Serializable;

/**
 * 通用的API接口返回类型
 */
public class ApiMsg<T> implements Serializable {
    private String errorMsg;
    private T msg;
    private int result;

    public ApiMsg() {
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
