package com.elnoren.mobile.notify.bean;

import java.io.Serializable;

/**
 * Response of a list paged by the last item's value: result code, message and the page
 * (TListLastId).
 */
public class TDataListLastId<T> implements Serializable {
    private int result;
    private String msg;
    private TListLastId<T> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public TListLastId<T> getData() {
        return data;
    }

    public void setData(TListLastId<T> data) {
        this.data = data;
    }
}
