/*
 * Holds the answer to a friend-status query: an int result, two flags (isFriend and isCare) and a
 * message. It is parceled in that order, with each flag stored as one byte.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendStatusInfo implements Parcelable {

    private int result;
    private boolean isFriend;
    private boolean isCare;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public boolean isFriend() {
        return isFriend;
    }

    /**
     * Named setIsFriend while the getter is isFriend, so bean-style tools that expect setFriend
     * will not pair the two. setIsCare and isCare follow the same pattern.
     */
    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isCare() {
        return isCare;
    }

    public void setIsCare(boolean isCare) {
        this.isCare = isCare;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        // Both flags go out as a 1 or 0 byte. The constructor rebuilds them with != 0, so any
        // non-zero byte reads as true.
        dest.writeByte(this.isFriend ? (byte)1 : (byte)0);
        dest.writeByte(this.isCare ? (byte)1 : (byte)0);
        dest.writeString(this.message);
    }

    public FriendStatusInfo() {
    }

    public FriendStatusInfo(Parcel in) {
        this.result = in.readInt();
        this.isFriend = in.readByte() != 0;
        this.isCare = in.readByte() != 0;
        this.message = in.readString();
    }

    public static final Parcelable.Creator<FriendStatusInfo> CREATOR = new Parcelable.Creator<FriendStatusInfo>() {
        @Override
        public FriendStatusInfo createFromParcel(Parcel source) {
            return new FriendStatusInfo(source);
        }

        @Override
        public FriendStatusInfo[] newArray(int size) {
            return new FriendStatusInfo[size];
        }
    };
}
