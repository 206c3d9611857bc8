package com.calvodor.multiVoice;

/** The member's role in the meeting; its value is the attendee's role (1 the host). */
public enum ZalveToMeetingRole {
    RKMEETING_ROLE_HOST(1), RKMEETING_ROLE_GUEST(2);

    public final int value;

    ZalveToMeetingRole(int value) {
        this.value = value;
    }
}
