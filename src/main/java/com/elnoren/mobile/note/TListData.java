package com.elnoren.mobile.note;

import java.util.List;

/**
 * One page of a list answer ("data" of the response): its items and the count of all of them,
 * with whether the request succeeded and the server's message.
 */
public class TListData<T> {
    private List<T> list;
    private int allCount;
    private boolean result;
    private String msg;

    public List<T> getList() {
        return list;
    }

    public int getAllCount() {
        return allCount;
    }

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
}
