/*
 * A generic answer holder with an int result, msg and errorMsg strings, and data of type T, each
 * read and written through a getter and setter.
 */
package com.gartetor.to;

/** A server answer carrying a page of resources. */
public class ResDataList<T> {
    private int result;
    private String msg;
    private String errorMsg;
    private T data;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
