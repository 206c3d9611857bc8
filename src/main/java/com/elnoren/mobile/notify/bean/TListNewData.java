/*
 * A serializable response wrapper that holds an integer result code, a message string and a
 * DataInfo payload typed by T, read and written through plain getters and setters.
 */
package com.elnoren.mobile.notify.bean;

import java.io.Serializable;

public class TListNewData<T> implements Serializable {
    private DataInfo<T> data;
    private String msg;
    private int result;


    public DataInfo getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(DataInfo pData) {
        data = pData;
    }

    public void setMsg(String pMsg) {
        msg = pMsg;
    }

    public void setResult(int pResult) {
        result = pResult;
    }

}
