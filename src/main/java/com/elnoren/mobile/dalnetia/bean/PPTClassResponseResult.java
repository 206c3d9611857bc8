package com.elnoren.mobile.dalnetia.bean;

/**
 * Answer of widget/teachingPlan/cloudPptBeginClass: result 1 carries the page of the class
 * begun from a cloud PPT, any other result an error message.
 */
public class PPTClassResponseResult {
    private int result;
    private String errorMsg;
    private Data data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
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
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
