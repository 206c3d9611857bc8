/*
 * Holds one day's date string and count, read-only from outside, and moves them through a Parcel.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of the monthly count: its date ("yyyy-MM-dd") and the count on it.
 */
public class CountDateBean implements Parcelable {
    private String date;
    private int count;

    public String getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.count);
    }

    public CountDateBean() {
    }

    /**
     * Reads date then count, matching writeToParcel's order; both orders must change together.
     */
    public CountDateBean(Parcel in) {
        this.date = in.readString();
        this.count = in.readInt();
    }

    /**
     * Lets the platform rebuild beans and arrays of beans from a Parcel.
     */
    public static final Creator<CountDateBean> CREATOR = new Creator<CountDateBean>() {
        @Override
        public CountDateBean createFromParcel(Parcel source) {
            return new CountDateBean(source);
        }

        @Override
        public CountDateBean[] newArray(int size) {
            return new CountDateBean[size];
        }
    };
}
