/*
 * Carries a live session status, made of a message and three integer counters or flags, and moves
 * it through an Android Parcel by writing and reading the four fields in one fixed order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveStatus implements Parcelable {
    public static final Parcelable.Creator<LiveStatus> CREATOR = new Parcelable.Creator<LiveStatus>() {
        @Override
        public LiveStatus createFromParcel(Parcel source) {
            return new LiveStatus(source);
        }

        @Override
        public LiveStatus[] newArray(int size) {
            return new LiveStatus[size];
        }
    };
    private String message;
    private int ifreview;
    private int reviewCount;
    private int livestatus;

    public LiveStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIfreview() {
        return ifreview;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public String getMessage() {
        return message;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setIfreview(int ifreview) {
        this.ifreview = ifreview;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads message, ifreview, reviewCount and livestatus in this order,
        // so both sides must change together when fields change.
        dest.writeString(this.message);
        dest.writeInt(this.ifreview);
        dest.writeInt(this.reviewCount);
        dest.writeInt(this.livestatus);
    }

    public LiveStatus(Parcel in) {
        // A null message written by writeString comes back as null, so callers of getMessage
        // should check for it.
        this.message = in.readString();
        this.ifreview = in.readInt();
        this.reviewCount = in.readInt();
        this.livestatus = in.readInt();
    }
}
