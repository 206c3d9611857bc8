/*
 * Carries four string credentials, one of them named appid, through an Android Parcel so they can
 * pass between components. Fields are read back in the same order writeToParcel writes them, and
 * the getters and setters are the only access to them.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonGroupToken implements Parcelable {

    private String rtc_video_token;
    private String rtc_screen_token;
    private String rtc_appid;
    private String rtm_video_token;

    /**
     * Reads the four strings in exactly the order writeToParcel writes them: video, screen, appid,
     * then rtm video. Parcel stores no field names, so swapping any two reads would silently hand
     * each value to the wrong field. A null written for any field comes back as null.
     */
    public LessonGroupToken(Parcel in) {
        rtc_video_token = in.readString();
        rtc_screen_token = in.readString();
        rtc_appid = in.readString();
        rtm_video_token = in.readString();
    }

    /**
     * Parcel and Intent extras use this to rebuild instances. newArray only allocates an array of
     * nulls of the requested size.
     */
    public static final Creator<LessonGroupToken> CREATOR = new Creator<LessonGroupToken>() {
        @Override
        public LessonGroupToken createFromParcel(Parcel in) {
            return new LessonGroupToken(in);
        }

        @Override
        public LessonGroupToken[] newArray(int size) {
            return new LessonGroupToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRtc_appid() {
        return rtc_appid;
    }

    public String getRtc_screen_token() {
        return rtc_screen_token;
    }

    public String getRtc_video_token() {
        return rtc_video_token;
    }

    public String getRtm_video_token() {
        return rtm_video_token;
    }

    public void setRtc_appid(String rtc_appid) {
        this.rtc_appid = rtc_appid;
    }

    public void setRtc_screen_token(String rtc_screen_token) {
        this.rtc_screen_token = rtc_screen_token;
    }

    public void setRtc_video_token(String rtc_video_token) {
        this.rtc_video_token = rtc_video_token;
    }

    public void setRtm_video_token(String rtm_video_token) {
        this.rtm_video_token = rtm_video_token;
    }

    @Override
    public String toString() {
        return "LessonGroupToken{" +
                "rtc_video_token='" + rtc_video_token + '\'' +
                ", rtc_screen_token='" + rtc_screen_token + '\'' +
                ", rtc_appid='" + rtc_appid + '\'' +
                ", rtm_video_token='" + rtm_video_token + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rtc_video_token);
        dest.writeString(rtc_screen_token);
        dest.writeString(rtc_appid);
        dest.writeString(rtm_video_token);
    }
}
