package com.elnoren.mobile.mobileoa.schedule;

/**
 * The answer of the to-do server (TodoApi): result 1 on success, 0 on failure, a message, and the
 * data as JSON text (labels, to-dos or the new item's id, read by ScheduleSyncHelper).
 */
public class ScheduleServerResult {
    public int result;
    public String msg;
    public String data;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
