/*
 * Holds a study-room entry's uid, pUid and userName and makes it Parcelable, so it can be passed
 * in an Intent or a Bundle. All three are strings, written and read in the order uid, pUid,
 * userName.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自习室
 */
public class AttStudyRoom implements Parcelable{

    private String uid;
    private String pUid;
    private String userName;

    public AttStudyRoom() {
    }



    @Override
    public int describeContents() {
        return 0;
    }


    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getpUid() {
        return pUid;
    }


    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setpUid(String pUid) {
        this.pUid = pUid;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format, and the Parcel constructor below must read the three
        // strings in the same sequence.
        dest.writeString(this.uid);
        dest.writeString(this.pUid);
        dest.writeString(this.userName);
    }

    public static final Creator<AttStudyRoom> CREATOR = new Creator<AttStudyRoom>() {
        @Override
        public AttStudyRoom createFromParcel(Parcel source) {
            return new AttStudyRoom(source);
        }

        @Override
        public AttStudyRoom[] newArray(int size) {
            return new AttStudyRoom[size];
        }
    };

    /**
     * Rebuilds an instance for CREATOR. Any string written as null reads back as null.
     */
    public AttStudyRoom(Parcel in) {
        this.uid = in.readString();
        this.pUid = in.readString();
        this.userName = in.readString();
    }

}
