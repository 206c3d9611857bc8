package com.elnoren.mobile.notify.bean;

/**
 * The data of the answer to an uploaded notice or folder operation (NoticeSyncApi uploadNotice/uploadFolder):
 * the action the server took ("delete" when the item is to be removed locally too).
 */
public class UploadResult {
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
