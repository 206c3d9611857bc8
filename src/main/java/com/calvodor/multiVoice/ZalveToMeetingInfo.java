package com.calvodor.multiVoice;

/** The meeting-wide switches: everyone's audio / video muted by the host. */
public class ZalveToMeetingInfo {
    public String roomId;
    public boolean currentMeetingAudioState;
    public boolean currentMeetingVideoState;
}
