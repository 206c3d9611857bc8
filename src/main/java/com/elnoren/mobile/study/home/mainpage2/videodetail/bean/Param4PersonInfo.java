/*
 * Parcelable that carries a single string, otherPuid, which writeToParcel writes and the Parcel
 * constructor reads back. CREATOR lets a Parcel, including the one read by ZhiVideoDetailParams,
 * rebuild the object.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Param4PersonInfo implements Parcelable {
    private String otherPuid;

    public Param4PersonInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOtherPuid() {
        return otherPuid;
    }

    public void setOtherPuid(String otherPuid) {
        this.otherPuid = otherPuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null otherPuid is written as null and read back as null.
        dest.writeString(otherPuid);
    }

    public Param4PersonInfo(Parcel in) {
        otherPuid = in.readString();
    }

    public static final Creator<Param4PersonInfo> CREATOR = new Creator<Param4PersonInfo>() {
        @Override
        public Param4PersonInfo createFromParcel(Parcel in) {
            return new Param4PersonInfo(in);
        }

        @Override
        public Param4PersonInfo[] newArray(int size) {
            return new Param4PersonInfo[size];
        }
    };
}
