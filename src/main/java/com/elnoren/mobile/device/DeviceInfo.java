package com.elnoren.mobile.device;

/**
 * The device info the account's client id carries once decrypted (JSON): the device's cid and its sc.
 */
public class DeviceInfo {

    private String cid;
    private String sc;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }
}
