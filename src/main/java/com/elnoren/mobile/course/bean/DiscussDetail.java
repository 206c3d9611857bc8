/*
 * Holds a discussion's timestamp and status and flattens them into a Parcel, with writeToParcel
 * and the Parcel constructor sharing one field order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DiscussDetail implements Parcelable {

    /**
     * A boxed Long, so it can be null.
     */
    private Long timeLong;
    private int status;

    public Long getTimeLong() {
        return timeLong;
    }

    public void setTimeLong(Long timeLong) {
        this.timeLong = timeLong;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DiscussDetail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the value and handles null, where writeLong would fail
        // when unboxing null.
        dest.writeValue(this.timeLong);
        dest.writeInt(this.status);
    }

    public DiscussDetail(Parcel in) {
        // The cast matches the Long tagged by writeValue; a written null comes back as null.
        this.timeLong = (Long) in.readValue(Long.class.getClassLoader());
        this.status = in.readInt();
    }

    public static final Creator<DiscussDetail> CREATOR = new Creator<DiscussDetail>() {
        @Override
        public DiscussDetail createFromParcel(Parcel source) {
            return new DiscussDetail(source);
        }

        @Override
        public DiscussDetail[] newArray(int size) {
            return new DiscussDetail[size];
        }
    };
}
