/*
 * Holds four strings, isFocus, avatar, duration and avatarUrl, and parcels them. The Parcel
 * constructor and writeToParcel use the same order, so a new field must go at the same spot in
 * both. isFocus and duration are kept exactly as set, with no conversion to boolean or number in
 * this class.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherInfo implements Parcelable {
    private String isFocus;
    private String avatar;
    private String duration;
    private String avatarUrl;

    public OtherInfo(Parcel in) {
        // Any of the four may come back null if null was written.
        isFocus = in.readString();
        avatar = in.readString();
        duration = in.readString();
        avatarUrl = in.readString();
    }

    public static final Creator<OtherInfo> CREATOR = new Creator<OtherInfo>() {
        @Override
        public OtherInfo createFromParcel(Parcel in) {
            return new OtherInfo(in);
        }

        @Override
        public OtherInfo[] newArray(int size) {
            return new OtherInfo[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getIsFocus() {
        return isFocus;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIsFocus(String isFocus) {
        this.isFocus = isFocus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isFocus);
        dest.writeString(avatar);
        dest.writeString(duration);
        dest.writeString(avatarUrl);
    }
}
