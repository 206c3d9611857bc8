package com.gartetor.scholarship.document;

import java.io.Serializable;

/** The outcome of an operation sent to the server: its state/result/status codes and messages as the answer gives them. */
public class OperationResult implements Serializable {
    private String message;
    private String msg;
    private int result;
    private int state;
    private int status;

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
