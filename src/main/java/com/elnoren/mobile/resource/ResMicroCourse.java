/*
 * Holds one short course entry (a cover, insert time, puid, title, url and uuid) and passes it
 * between Android components through Parcel, writing and reading the six fields in one fixed
 * order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResMicroCourse implements Parcelable {
    private String cover;
    private long insertTime;
    private String puid;
    private String title;
    private String url;
    private String uuid;

    /**
     * Must read in the same order writeToParcel writes. insertTime is the only long and sits
     * second, so moving it would misread every later string.
     */
    public ResMicroCourse(Parcel source) {
        cover = source.readString();
        insertTime = source.readLong();
        puid = source.readString();
        title = source.readString();
        url = source.readString();
        uuid = source.readString();
    }

    /**
     * Rebuilds entries for the Parcel framework; newArray returns an array of null slots.
     */
    public static final Creator<ResMicroCourse> CREATOR = new Creator<ResMicroCourse>() {
        @Override
        public ResMicroCourse createFromParcel(Parcel source) {
            return new ResMicroCourse(source);
        }

        @Override
        public ResMicroCourse[] newArray(int size) {
            return new ResMicroCourse[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cover);
        dest.writeLong(insertTime);
        dest.writeString(puid);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(uuid);
    }

    /**
     * Strings start null and insertTime starts at 0 until set.
     */
    public ResMicroCourse() {
    }

    public String getCover() {
        return cover;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getPuid() {
        return puid;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Stores the value as given; no unit or range is checked.
     */
    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


}
