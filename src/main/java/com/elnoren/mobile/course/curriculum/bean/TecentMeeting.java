/*
 * A parcelable holder for three meeting strings (join link, meeting id and meeting code) with
 * getters, setters and a Parcel round trip; the Parcel constructor and writeToParcel must keep the
 * same field order.
 */
package com.elnoren.mobile.course.curriculum.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 腾讯会议模型实体
 */

public class TecentMeeting implements Parcelable {
    public TecentMeeting() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String join_url;
    private String meeting_id;
    private String meeting_code;

    public String getJoin_url() {
        return join_url;
    }

    public String getMeeting_code() {
        return meeting_code;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setJoin_url(String join_url) {
        this.join_url = join_url;
    }

    public void setMeeting_code(String meeting_code) {
        this.meeting_code = meeting_code;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.join_url);
        dest.writeString(this.meeting_id);
        dest.writeString(this.meeting_code);
    }

    /**
     * Reads the three strings back in the order writeToParcel used them; swapping two lines would
     * silently swap, for example, the id and the code.
     */
    public TecentMeeting(Parcel in) {
        this.join_url = in.readString();
        this.meeting_id = in.readString();
        this.meeting_code = in.readString();
    }

    /**
     * Used by Android to rebuild instances; newArray returns an array whose entries are null.
     */
    public static final Creator<TecentMeeting> CREATOR = new Creator<TecentMeeting>() {
        @Override
        public TecentMeeting createFromParcel(Parcel source) {
            return new TecentMeeting(source);
        }

        @Override
        public TecentMeeting[] newArray(int size) {
            return new TecentMeeting[size];
        }
    };
}
