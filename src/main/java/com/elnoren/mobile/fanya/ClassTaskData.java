package com.elnoren.mobile.fanya;

import java.util.List;

/**
 * A page of a class's PPT tasks (courseware, classroom plans, folders) as the PPT list endpoints
 * return it: result 1 on success, msg otherwise, and data holding the page's list and the total.
 */
public class ClassTaskData {

    private int result;
    private String msg;
    private String errorMsg;
    private PptPage data;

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

    /** Why the request failed (result 0). */
    public String getErrorMsg() {
        return errorMsg;
    }

    public PptPage getData() {
        return data;
    }

    public void setData(PptPage data) {
        this.data = data;
    }

    public static class PptPage {
        private List<ClassPPT> list;
        private int totalCount;

        public List<ClassPPT> getList() {
            return list;
        }

        public void setList(List<ClassPPT> list) {
            this.list = list;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }
}
