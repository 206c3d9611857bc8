/*
 * Meeting kinds, each carrying the number getMeetingType returns: audio 1, video 2.
 */
package com.calvodor.multiVoice;

public enum ZalveToMeetingType {
    MEETING_TYPE_AUDIO(1), MEETING_TYPE_VIDEO(2);

    private final int meetingType;

    ZalveToMeetingType(int meetingType) {
        this.meetingType = meetingType;
    }

    public int getMeetingType() {
        return meetingType;
    }
}
