/*
 * Which media a meeting mute applies to: audio or video.
 */
package com.calvodor.multiVoice;

public enum ZalveToMeetingMuteType {
    MEETING_MUTE_TYPE_AUDIO, MEETING_MUTE_TYPE_VIDEO
}
