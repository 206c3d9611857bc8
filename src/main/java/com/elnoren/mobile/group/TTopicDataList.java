package com.elnoren.mobile.group;

/**
 * The envelope of a paged topic-list answer: result (1 on success), the error message, and the
 * page itself under "data".
 */
public class TTopicDataList<T> {
    private int result;
    private String errorMsg;
    private TTopicList<T> data;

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

    public TTopicList<T> getData() {
        return data;
    }

    public void setData(TTopicList<T> data) {
        this.data = data;
    }
}
