/*
 * A generic answer holder like ResDataList, but its data is a TPageOffList of T, next to an int
 * result and msg and errorMsg strings.
 */
package com.gartetor.to;

/** A server answer carrying a page of items fetched by offset. */
public class TDataPageOffList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private TPageOffList<T> data;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public TPageOffList<T> getData() { return data; }
    public void setData(TPageOffList<T> data) { this.data = data; }
}
