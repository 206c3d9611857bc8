package com.elnoren.mobile.resource;

/**
 * How many users follow the public resources of one account (puid).
 */
public class SubscribePublicCnt {
    private String puid;
    private int cnt;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
