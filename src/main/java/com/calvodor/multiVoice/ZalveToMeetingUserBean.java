package com.calvodor.multiVoice;

/** One attendee: account, role (1 the host) and audio/video state (2 open, 3 closed). */
public class ZalveToMeetingUserBean {
    public String account;
    public int role;
    public int audioState = 2;
    public int videoState = 2;

    public ZalveToMeetingUserBean(String account, int role) {
        this.account = account;
        this.role = role;
    }
}
