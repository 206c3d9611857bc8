/*
 * Pairs a uid with a puid as one entry of a friend group's member list. Instances are parceled as
 * two strings in that order, and FriendGroup reads them back in bulk through CREATOR.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendId implements Parcelable {
    private String uid;
    private String puid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is uid then puid. The Parcel constructor reads in the same order, so swapping
     * either side would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.puid);
    }

    public FriendId() {
    }

    public FriendId(Parcel in) {
        this.uid = in.readString();
        this.puid = in.readString();
    }

    public static final Parcelable.Creator<FriendId> CREATOR = new Parcelable.Creator<FriendId>() {
        @Override
        public FriendId createFromParcel(Parcel source) {
            return new FriendId(source);
        }

        @Override
        public FriendId[] newArray(int size) {
            return new FriendId[size];
        }
    };

}
