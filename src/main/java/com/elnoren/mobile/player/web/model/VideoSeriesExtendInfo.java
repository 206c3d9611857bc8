/*
 * Adds a chapter id, a source string and an int type to VideoSeriesInfo, and carries those three
 * values across an Android Parcel.
 */
package com.elnoren.mobile.player.web.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSeriesExtendInfo extends VideoSeriesInfo {

    private String chapterId;
    private String from;
    private int type;

    public String getChapterId() {
        return chapterId;
    }

    public String getFrom() {
        return from;
    }

    public int getType() {
        return type;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VideoSeriesExtendInfo() {
    }

    /**
     * Reads type, chapterId and from in the same order writeToParcel writes them; reordering
     * either side would swap values between fields.
     */
    public VideoSeriesExtendInfo(Parcel in) {
        type = in.readInt();
        chapterId = in.readString();
        from = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(chapterId);
        dest.writeString(from);
    }

    /**
     * Declared here so that unparceling through this class's CREATOR builds a
     * VideoSeriesExtendInfo rather than the parent type.
     */
    public static final Parcelable.Creator<VideoSeriesExtendInfo> CREATOR = new Parcelable.Creator<VideoSeriesExtendInfo>() {
        @Override
        public VideoSeriesExtendInfo createFromParcel(Parcel in) {
            return new VideoSeriesExtendInfo(in);
        }

        @Override
        public VideoSeriesExtendInfo[] newArray(int size) {
            return new VideoSeriesExtendInfo[size];
        }
    };
}
