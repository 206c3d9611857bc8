package com.elnoren.mobile.dalnetia.bean;

/** One cloud file reported as illegal content: its object id and file name. */
public class IllegalParams {
    private String objectId;
    private String fileName;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
