package com.elnoren.monitor.bean;

/**
 * The user a batch of user events belongs to.
 */
public class UserInfo {
    public String userId;

    public UserInfo(String userId) {
        this.userId = userId;
    }
}
