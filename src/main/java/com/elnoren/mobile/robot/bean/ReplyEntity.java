/*
 * Holds a message string and a boolean status, and can be passed through a Parcel; within this
 * class only the Parcel constructor assigns them.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplyEntity implements Parcelable {

    private String msg;
    private boolean status;

    public String getMsg() {
        return msg;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    public ReplyEntity() {
    }

    public ReplyEntity(Parcel in) {
        this.msg = in.readString();
        // Any nonzero byte reads back as true, so the 1/0 written above round-trips exactly.
        this.status = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ReplyEntity> CREATOR = new Parcelable.Creator<ReplyEntity>() {
        @Override
        public ReplyEntity createFromParcel(Parcel source) {
            return new ReplyEntity(source);
        }

        @Override
        public ReplyEntity[] newArray(int size) {
            return new ReplyEntity[size];
        }
    };
}
