package com.gartetor.loader;

/** A server answer with no data: result (1 = success), msg and errorMsg. */
public class SimpleData {
    private int result;
    private String msg;
    private String errorMsg;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
}
