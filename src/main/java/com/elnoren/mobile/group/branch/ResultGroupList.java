package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * The answer of the joined-groups list: result (1 on success), its message or error, and the
 * groups and folders under "data".
 */
public class ResultGroupList {
    private int result;
    private String msg;
    private String errorMsg;
    private List<Group> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<Group> getData() {
        return data;
    }

    public void setData(List<Group> data) {
        this.data = data;
    }
}
