package com.elnoren.mobile.resource;

import java.util.List;

/**
 * Answer of the petal (flower) count request: result 1 with the data, otherwise an error message.
 */
public class FlowerDataList<T> {
    private int result;
    private String errorMsg;
    private List<T> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
