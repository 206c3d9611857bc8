/*
 * Stores an MP4 and an M3U8 address for replay and moves the pair through an Android Parcel as two
 * strings, with mp4Url first.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplayUrl implements Parcelable {
    public static final Parcelable.Creator<ReplayUrl> CREATOR = new Parcelable.Creator<ReplayUrl>() {
        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };
    private String mp4Url;
    private String m3u8Url;

    /**
     * Both URLs start null until set.
     */
    public ReplayUrl() {
    }

    @Override
    public int describeContents() {
        return 0;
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
    public void writeToParcel(Parcel dest, int flags) {
        // MoocLiveParams embeds this object as downUrl, so changing this write order also changes
        // how that field is read back.
        dest.writeString(this.mp4Url);
        dest.writeString(this.m3u8Url);
    }

    public ReplayUrl(Parcel in) {
        this.mp4Url = in.readString();
        this.m3u8Url = in.readString();
    }
}
