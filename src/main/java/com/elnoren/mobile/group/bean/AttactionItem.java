/*
 * Holds one user's follow relation to the current user: two ids, three flags and a derived state
 * code. updateUserAttactState computes state from isMyFollower and isFollowedByMe only. Callers
 * must set those two flags and then call it; if a flag changes later, state stays stale until the
 * next call. All six fields go through a Parcel in declaration order, with each boolean packed as
 * one byte.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttactionItem implements Parcelable {
    private String uid;            //用户uid
    private String puid;           //用户puid
    private boolean isMyFollower;    //是否是我的粉丝
    private boolean isFollowedByMe;  //是否被我关注
    private boolean isCaredByMe;     //是否被我特别关注
    //1=我的粉丝 2=我关注的 3=互相关注 4=互不关注，见updateUserAttactState
    private int state;

    public String getPuid() {
        return puid;
    }

    public int getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public boolean isCaredByMe() {
        return isCaredByMe;
    }

    public boolean isFollowedByMe() {
        return isFollowedByMe;
    }

    public boolean isMyFollower() {
        return isMyFollower;
    }

    public void setCaredByMe(boolean caredByMe) {
        isCaredByMe = caredByMe;
    }

    public void setFollowedByMe(boolean followedByMe) {
        isFollowedByMe = followedByMe;
    }

    public void setMyFollower(boolean myFollower) {
        isMyFollower = myFollower;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * isCaredByMe plays no part in the result. For example, isMyFollower true and isFollowedByMe
     * false gives state 1. If both are false, no branch matches and the else branch gives 4.
     */
    public void updateUserAttactState() {
        boolean isMyFollower = isMyFollower();
        boolean isFollowedByMe = isFollowedByMe();
        // The case with both flags set is tested first, so the mutual state wins before the
        // one-sided branches are reached.
        if (isMyFollower && isFollowedByMe) {
            setState(3);
        } else if (isMyFollower && !isFollowedByMe) {
            setState(1);
        } else if (isFollowedByMe && !isMyFollower) {
            setState(2);
        } else {
            setState(4);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
        dest.writeByte(this.isMyFollower ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFollowedByMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCaredByMe ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state);
    }

    public AttactionItem() {
    }

    public AttactionItem(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
        // Any nonzero byte is read as true, which matches the 1 or 0 that writeToParcel writes for
        // each flag.
        this.isMyFollower = in.readByte() != 0;
        this.isFollowedByMe = in.readByte() != 0;
        this.isCaredByMe = in.readByte() != 0;
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<AttactionItem> CREATOR = new Parcelable.Creator<AttactionItem>() {
        @Override
        public AttactionItem createFromParcel(Parcel source) {
            return new AttactionItem(source);
        }

        @Override
        public AttactionItem[] newArray(int size) {
            return new AttactionItem[size];
        }
    };
}
