/*
 * One entry with duration, number, uid and uname, passed as a Parcelable in declaration order.
 * LeavePageBean parcels a list of these through CREATOR.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveBean implements Parcelable {

    private int    duration;
    private int    number;
    private int    uid;
    private String uname;


    @Override
    public int describeContents() {
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public int getNumber() {
        return number;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.duration);
        dest.writeInt(this.number);
        dest.writeInt(this.uid);
        dest.writeString(this.uname);
    }


    /**
     * This is the only constructor, so an instance is built from a Parcel.
     */
    public LeaveBean(Parcel in) {
        this.duration = in.readInt();
        this.number = in.readInt();
        this.uid = in.readInt();
        this.uname = in.readString();
    }

    public static final Creator<LeaveBean> CREATOR = new Creator<LeaveBean>() {
        @Override
        public LeaveBean createFromParcel(Parcel source) {
            return new LeaveBean(source);
        }

        @Override
        public LeaveBean[] newArray(int size) {
            return new LeaveBean[size];
        }
    };
}
