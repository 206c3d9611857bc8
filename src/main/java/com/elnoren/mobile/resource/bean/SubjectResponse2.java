package com.elnoren.mobile.resource.bean;

/**
 * Answer of the subject requests that add chapters, resources or notes: status 1 on success,
 * with the server's message.
 */
public class SubjectResponse2 {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
