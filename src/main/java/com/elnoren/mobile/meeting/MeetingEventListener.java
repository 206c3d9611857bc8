/*
 * Receives meeting events as integer codes: member changes, per-user audio and video state, and
 * meeting status.
 */
package com.elnoren.mobile.meeting;

public interface MeetingEventListener {

    public void onMemberChanged(String sponsorId, int eventType);

    public void onAudioStateChanged(int userState, int audioState);

    public void onVideoStateChanged(int userState, int videoState);

    public void onMeetingStatusChanged(int meetingStatus);
}
