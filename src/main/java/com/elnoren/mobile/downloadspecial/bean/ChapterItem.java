package com.elnoren.mobile.downloadspecial.bean;

import java.util.ArrayList;

/**
 * Answer of a subject's chapter list request: result 1 with the chapters under data.list.
 */
public class ChapterItem {
    private int result;
    private String msg;
    private String errorMsg;
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private ArrayList<ChildrenBean> list;

        public ArrayList<ChildrenBean> getList() {
            return list;
        }

        public void setList(ArrayList<ChildrenBean> list) {
            this.list = list;
        }
    }
}
