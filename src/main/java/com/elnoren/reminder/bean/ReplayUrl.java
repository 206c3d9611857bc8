/*
 * Holds the replay addresses of a live stream, one m3u8 playlist and one MP4 file, nested in
 * LiveParams as downUrl. The parcel order is mp4Url then m3u8Url, the reverse of the field
 * declarations. The constructor reads them in that same order, and the two must stay matched.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplayUrl implements Parcelable {
    private String m3u8Url;

    private String mp4Url;

    public ReplayUrl() {
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mp4Url);
        dest.writeString(m3u8Url);
    }
    public static final Creator<ReplayUrl> CREATOR = new Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };

    public ReplayUrl(Parcel in) {
        mp4Url = in.readString();
        m3u8Url = in.readString();
    }
}
