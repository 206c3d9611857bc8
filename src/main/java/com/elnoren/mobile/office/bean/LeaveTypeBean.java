/*
 * Describes one leave type as an Android Parcelable with a name, numeric settings and insert and
 * update timestamps. It can be rebuilt on another component through CREATOR and the Parcel
 * constructor. There are no setters, so outside the no-argument constructor (which leaves zeros
 * and a null name) the shown code fills fields only from a Parcel.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LeaveTypeBean implements Parcelable {

    /**
     * Android finds this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<LeaveTypeBean> CREATOR = new Creator<LeaveTypeBean>() {
        @Override
        public LeaveTypeBean createFromParcel(Parcel source) {
            return new LeaveTypeBean(source);
        }

        @Override
        public LeaveTypeBean[] newArray(int size) {
            return new LeaveTypeBean[size];
        }
    };
    private int calculateType;
    private int deptId;
    private int duration;
    private int id;
    private long inserttime;
    private int number;
    private int sorder;
    private int timeType;
    private String tname;
    private long updatetime;

    public LeaveTypeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCalculateType() {
        return calculateType;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public int getNumber() {
        return number;
    }

    public int getSorder() {
        return sorder;
    }

    public int getTimeType() {
        return timeType;
    }

    public String getTname() {
        return tname;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.calculateType);
        dest.writeInt(this.deptId);
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);
        dest.writeInt(this.number);
        dest.writeInt(this.duration);
        dest.writeInt(this.sorder);
        dest.writeInt(this.timeType);
        dest.writeString(this.tname);
        dest.writeLong(this.updatetime);
    }

    /**
     * Mirrors writeToParcel step for step; adding a field means adding it at the same position in
     * both methods.
     */
    public LeaveTypeBean(Parcel in) {
        this.calculateType = in.readInt();
        this.deptId = in.readInt();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.number = in.readInt();
        this.duration = in.readInt();
        this.sorder = in.readInt();
        this.timeType = in.readInt();
        this.tname = in.readString();
        this.updatetime = in.readLong();
    }
}
