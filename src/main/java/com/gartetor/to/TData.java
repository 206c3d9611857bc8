package com.gartetor.to;

/** A server answer: result (1 = success), msg, errorMsg and the data it carries. */
public class TData<T> {
    public int result;
    public String msg;
    public String errorMsg;
    public int errorCode;
    public T data;
    // the list's total when data is one page of it
    public int totalCount;
    // the raw answer text the data was parsed from (kept by loaders for callers that pass it on); not part of the JSON
    public transient String json;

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

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
