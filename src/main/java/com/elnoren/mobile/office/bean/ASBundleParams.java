/*
 * Carries a date, fid, department ID, uid and name between Android components as a Parcelable.
 * Fields are filled through setters with no checks, and writeToParcel and the Parcel constructor
 * move the five fields in one fixed order that both must keep.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ASBundleParams implements Parcelable {
    public static final String PARAMS = "params";
    private long date;
    private int fid;
    private int departmentID;
    private int uid;
    private String name;

    public ASBundleParams() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public long getDate() {
        return date;
    }

    public int getDepartmentID() {
        return departmentID;
    }

    public int getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }


    /**
     * Returns this so calls can be chained, e.g. new
     * ASBundleParams().setDate(t).setDepartmentID(3). setFid, setName and setUid return void and
     * must be called as separate statements.
     */
    public ASBundleParams setDate(long date) {
        this.date = date;
        return this;
    }

    public ASBundleParams setDepartmentID(int departmentID) {
        this.departmentID = departmentID;
        return this;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.date);
        dest.writeInt(this.fid);
        dest.writeInt(this.departmentID);
        dest.writeInt(this.uid);
        dest.writeString(this.name);
    }

    public static final Creator<ASBundleParams> CREATOR = new Creator<ASBundleParams>() {
        @Override
        public ASBundleParams createFromParcel(Parcel source) {
            return new ASBundleParams(source);
        }

        @Override
        public ASBundleParams[] newArray(int size) {
            return new ASBundleParams[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote: the long date, then fid, departmentID and
     * uid as ints, then name. Swapping any two reads would shift every later value.
     */
    public ASBundleParams(Parcel source) {
        this.date = source.readLong();
        this.fid = source.readInt();
        this.departmentID = source.readInt();
        this.uid = source.readInt();
        this.name = source.readString();
    }
}
