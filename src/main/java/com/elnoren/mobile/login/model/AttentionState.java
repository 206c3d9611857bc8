/*
 * Holds three follow relations between two users and passes them through a Parcel as one byte
 * each, written and read in the order isFollower, isFollowed, isCare.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户是否关注，是否被关注，是否互相关注
 */

public class AttentionState implements Parcelable {
    private boolean isFollower = false;//是否关注过自己
    private boolean isFollowed = false;//是否被自己关注
    /**
     * isCare is set on its own; nothing here works it out from the other two flags.
     */
    private boolean isCare;//互相关注

    /**
     * The no-argument constructor leaves all three flags false.
     */
    public AttentionState() {}

    public AttentionState(Parcel in) {
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        isFollower = in.readByte() != 0;
        isFollowed = in.readByte() != 0;
        isCare = in.readByte() != 0;
    }

    public static final Creator<AttentionState> CREATOR = new Creator<AttentionState>() {
        @Override
        public AttentionState createFromParcel(Parcel in) {
            return new AttentionState(in);
        }

        @Override
        public AttentionState[] newArray(int size) {
            return new AttentionState[size];
        }
    };

    public boolean isCare() {
        return isCare;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public void setCare(boolean care) {
        isCare = care;
    }

    public void setFollowed(boolean followed) {
        isFollowed = followed;
    }

    public void setFollower(boolean follower) {
        isFollower = follower;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isFollower ? 1 : 0));
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeByte((byte) (isCare ? 1 : 0));
    }
}
