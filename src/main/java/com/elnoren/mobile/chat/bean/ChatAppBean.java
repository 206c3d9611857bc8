package com.elnoren.mobile.chat.bean;

/** An app a chat's tool panel offers: its name, icon and the attachment (JSON) it sends into the chat. */
public class ChatAppBean {
    private String appName;
    private String appIcon;
    private String attachment;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
