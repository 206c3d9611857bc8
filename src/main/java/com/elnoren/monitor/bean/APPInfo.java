package com.elnoren.monitor.bean;

/**
 * The app version a batch of user events was recorded in.
 */
public class APPInfo {
    public String appVersion;

    public APPInfo(String appVersion) {
        this.appVersion = appVersion;
    }
}
