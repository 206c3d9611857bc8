/*
 * Holds a schedule entry's cid, content and title, read through getters, and carries them through
 * an Android Parcel in that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A schedule entry carried as an attachment.
 */
public class AttScheduleInfo implements Parcelable {

    private String cid;
    private String content;
    private String title;

    public AttScheduleInfo() {
    }

    /**
     * Three Strings are read in write order. Since all have one type, reordering here would raise
     * no error and would just put, say, the title into content.
     */
    protected AttScheduleInfo(Parcel in) {
        cid = in.readString();
        content = in.readString();
        title = in.readString();
    }

    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(content);
        dest.writeString(title);
    }

    /**
     * Unpacking needs this public static CREATOR, which calls the protected constructor.
     */
    public static final Creator<AttScheduleInfo> CREATOR = new Creator<AttScheduleInfo>() {
        @Override
        public AttScheduleInfo createFromParcel(Parcel in) {
            return new AttScheduleInfo(in);
        }

        @Override
        public AttScheduleInfo[] newArray(int size) {
            return new AttScheduleInfo[size];
        }
    };
}
