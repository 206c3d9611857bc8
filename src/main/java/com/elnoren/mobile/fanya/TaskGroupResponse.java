package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * A course's task groups as the task group endpoint returns them: result 1 on success, msg
 * otherwise, data the groups.
 */
public class TaskGroupResponse {

    private int result;
    private String msg;
    private List<TaskGroup> data;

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

    public List<TaskGroup> getData() {
        return data;
    }

    public void setData(List<TaskGroup> data) {
        this.data = data;
    }
}
