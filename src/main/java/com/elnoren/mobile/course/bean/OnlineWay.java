/*
 * Pairs an integer online type with a display title and parcels them in that order, type first and
 * title second. The Parcel constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineWay implements Parcelable {
    /**
     * Stays 0 when the object is built with the no-argument constructor and never set.
     */
    private int onlineType;
    private String title;

    public OnlineWay() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getOnlineType() {
        return onlineType;
    }

    public String getTitle() {
        return title;
    }

    public void setOnlineType(int onlineType) {
        this.onlineType = onlineType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.onlineType);
        // title may be null; writeString stores the null and readString returns it as null.
        dest.writeString(this.title);
    }

    public OnlineWay(Parcel in) {
        this.onlineType = in.readInt();
        this.title = in.readString();
    }

    public static final Creator<OnlineWay> CREATOR = new Creator<OnlineWay>() {
        @Override
        public OnlineWay createFromParcel(Parcel source) {
            return new OnlineWay(source);
        }

        @Override
        public OnlineWay[] newArray(int size) {
            return new OnlineWay[size];
        }
    };
}
