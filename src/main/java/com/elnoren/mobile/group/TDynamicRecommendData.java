package com.elnoren.mobile.group;

/**
 * Response envelope of a recommendation block: result code, message and the block itself.
 */
public class TDynamicRecommendData<T> {
    private int result;
    private String msg;
    private TDynamicRecommendList<T> data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public TDynamicRecommendList<T> getData() {
        return data;
    }

    public void setData(TDynamicRecommendList<T> data) {
        this.data = data;
    }
}
