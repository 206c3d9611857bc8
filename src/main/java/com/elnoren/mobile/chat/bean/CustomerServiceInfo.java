package com.elnoren.mobile.chat.bean;

/** A customer-service robot a group can take in: its IM account and the name it shows. */
public class CustomerServiceInfo {
    private String robotUid;
    private String robotNickname;

    public String getRobotUid() {
        return robotUid;
    }

    public void setRobotUid(String robotUid) {
        this.robotUid = robotUid;
    }

    public String getRobotNickname() {
        return robotNickname;
    }

    public void setRobotNickname(String robotNickname) {
        this.robotNickname = robotNickname;
    }
}
