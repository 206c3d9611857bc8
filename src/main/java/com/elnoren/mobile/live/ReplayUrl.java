/*
 * Parcelable holder for a replay's mp4 and m3u8 URLs, either of which may be null.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplayUrl implements Parcelable {
    private String mp4Url;
    private String m3u8Url;

    public final static Parcelable.Creator<ReplayUrl> CREATOR = new Parcelable.Creator<ReplayUrl>() {

        @Override
        public ReplayUrl createFromParcel(Parcel in) {
            return new ReplayUrl(in);
        }

        @Override
        public ReplayUrl[] newArray(int size) {
            return new ReplayUrl[size];
        }
    };

    public ReplayUrl() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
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
    public void writeToParcel(Parcel out, int flags) {
        // The order here must match the Parcel constructor, mp4 then m3u8; swapping one side would
        // exchange the two URLs after unparceling.
        out.writeString(mp4Url);
        out.writeString(m3u8Url);
    }

    public ReplayUrl(Parcel in) {
        this.mp4Url = in.readString();
        this.m3u8Url = in.readString();
    }

}
