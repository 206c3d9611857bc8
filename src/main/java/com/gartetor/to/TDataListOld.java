package com.gartetor.to;

import java.util.List;

/** A server answer whose result is a flag and whose data is the list of items. */
public class TDataListOld<T> {
    private boolean result;
    private String msg;
    private String errorMsg;
    private List<T> data;

    public boolean isResult() { return result; }
    public void setResult(boolean result) { this.result = result; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public List<T> getData() { return data; }
    public void setData(List<T> data) { this.data = data; }
}
