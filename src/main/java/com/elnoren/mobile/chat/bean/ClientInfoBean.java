package com.elnoren.mobile.chat.bean;

/** The chat client another account uses: its API version (above 0: it takes voice calls over RTC). */
public class ClientInfoBean {
    private int apiVersion;

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String toString() {
        return "ClientInfoBean{apiVersion=" + apiVersion + "}";
    }
}
