package com.elnoren.videoplayer.model;

import java.util.List;

/** The subtitle languages of a video: result 1 with the list, or another result with a message. */
public class LanguageData {
    private int result;
    private String msg;
    private List<LanguageItem> data;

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

    public List<LanguageItem> getData() {
        return data;
    }

    public void setData(List<LanguageItem> data) {
        this.data = data;
    }
}
