/*
 * Holds only a unit's fid, schoolname and uname, the same three fields UnitConfigInfo also has,
 * and parcels them as an int and two strings.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单位公共信息
 * fid、shoolname、uname
 */

public class UnitConfigInfoPublic implements Parcelable{
    private int fid;//单位ID
    private String schoolname; //单位名称
    private String uname;//单位域名

    /**
     * Leaves fid at 0 and both strings null until they are set.
     */
    public UnitConfigInfoPublic(){}
    public static final Creator<UnitConfigInfoPublic> CREATOR = new Creator<UnitConfigInfoPublic>() {
        @Override
        public UnitConfigInfoPublic createFromParcel(Parcel in) {
            return new UnitConfigInfoPublic(in);
        }

        @Override
        public UnitConfigInfoPublic[] newArray(int size) {
            return new UnitConfigInfoPublic[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public int getFid() {
        return fid;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getUname() {
        return uname;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * The constructor reads fid, then schoolname, then uname. The two strings share a type, so
     * changing the order on one side only would exchange the names without any error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(schoolname);
        dest.writeString(uname);
    }

    public UnitConfigInfoPublic(Parcel in) {
        fid = in.readInt();
        schoolname = in.readString();
        uname = in.readString();
    }
}
