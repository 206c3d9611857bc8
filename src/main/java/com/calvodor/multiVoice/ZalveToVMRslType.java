package com.calvodor.multiVoice;

/** The video resolution asked for when dialling a video meeting. */
public enum ZalveToVMRslType {
    VIDEO_MEETING_RSL_360, VIDEO_MEETING_RSL_480, VIDEO_MEETING_RSL_720
}
