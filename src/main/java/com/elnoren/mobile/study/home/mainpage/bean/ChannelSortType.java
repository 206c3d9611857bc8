/*
 * Moves a sort option's name and key through a Parcel. The public Parcel constructor and
 * writeToParcel must both keep name before sort, or the two strings swap.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One way a micro-read channel can be sorted: the name shown and the sort key sent with the request. */
public class ChannelSortType implements Parcelable {
    private String name;
    private String sort;

    /**
     * No setters are declared, so a bean made here has both fields null.
     */
    public ChannelSortType() {
    }

    /**
     * Public, so any code holding a Parcel positioned at these two strings can call it directly.
     */
    public ChannelSortType(Parcel in) {
        name = in.readString();
        sort = in.readString();
    }

    public static final Creator<ChannelSortType> CREATOR = new Creator<ChannelSortType>() {
        @Override
        public ChannelSortType createFromParcel(Parcel in) {
            return new ChannelSortType(in);
        }

        @Override
        public ChannelSortType[] newArray(int size) {
            return new ChannelSortType[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getSort() {
        return sort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sort);
    }
}
