package com.elnoren.mobile.conferencesw.bean;

/**
 * One virtual background of the lesson's video: its picture's url and its name; the two fixed entries
 * ("blank", "add") have no url. uploadStatus: 3 uploaded, 2 failed.
 */
public class VirtureBgBean {
    private int type;
    private String url;
    private String name;
    private int uploadStatus;

    public VirtureBgBean(int type, String url, String name) {
        this.type = type;
        this.url = url;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
