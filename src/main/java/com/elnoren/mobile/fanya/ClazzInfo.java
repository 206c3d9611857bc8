/*
 * Carries four class strings, the name, ID, BBS id and web URL, and parcels them in that order.
 * The Parcel constructor reads them back in the same order, so the two methods must change
 * together.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级信息
 */

public class ClazzInfo implements Parcelable {

    public ClazzInfo() {
    }


    /**
     * The read order must match writeToParcel. All four fields are strings, so a swap would not
     * fail: it would, for example, put the ID into clazzName.
     */
    public ClazzInfo(Parcel in) {
        this.clazzName = in.readString();
        this.clazzID = in.readString();
        this.clazzBBSid = in.readString();
        this.clazzWebUrl = in.readString();
    }

    public static final Creator<ClazzInfo> CREATOR = new Creator<ClazzInfo>() {
        @Override
        public ClazzInfo createFromParcel(Parcel in) {
            return new ClazzInfo(in);
        }

        @Override
        public ClazzInfo[] newArray(int size) {
            return new ClazzInfo[size];
        }
    };


    public String getClazzBBSid() {
        return clazzBBSid;
    }

    public String getClazzID() {
        return clazzID;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getClazzWebUrl() {
        return clazzWebUrl;
    }

    public void setClazzBBSid(String clazzBBSid) {
        this.clazzBBSid = clazzBBSid;
    }

    public void setClazzID(String clazzID) {
        this.clazzID = clazzID;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setClazzWebUrl(String clazzWebUrl) {
        this.clazzWebUrl = clazzWebUrl;
    }

    /**
     * The fields are declared after the accessors, which Java allows. A no-arg instance holds null
     * in all four.
     */
    private String clazzName;
    private String clazzID;
    private String clazzBBSid;
    private String clazzWebUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clazzName);
        dest.writeString(this.clazzID);
        dest.writeString(this.clazzBBSid);
        dest.writeString(this.clazzWebUrl);
    }
}
