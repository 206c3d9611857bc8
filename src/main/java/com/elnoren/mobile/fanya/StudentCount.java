/*
 * Holds a class's student count and a URL and makes them Parcelable, so they can travel in Intents
 * or Bundles. writeToParcel writes pcount and then url, and the Parcel constructor reads them back
 * in that same order. CREATOR rebuilds each object through that constructor.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级人数描述类
 */
public class StudentCount implements Parcelable {
    private int pcount;
    private String url;

    public static final Creator<StudentCount> CREATOR = new Creator<StudentCount>() {
        @Override
        public StudentCount createFromParcel(Parcel source) {
            return new StudentCount(source);
        }

        @Override
        public StudentCount[] newArray(int size) {
            return new StudentCount[size];
        }
    };

    public StudentCount() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public int getPcount() {
        return pcount;
    }

    public String getUrl() {
        return url;
    }

    public void setPcount(int pcount) {
        this.pcount = pcount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pcount);
        dest.writeString(this.url);
    }

    /**
     * Reads must follow the write order in writeToParcel, int first and then string; changing only
     * one side misaligns the fields.
     */
    public StudentCount(Parcel in) {
        this.pcount = in.readInt();
        this.url = in.readString();
    }
}
