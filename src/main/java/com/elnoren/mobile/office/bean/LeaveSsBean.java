/*
 * Extends BaseStatisticsBean with leaveType, leaveTypeId, am and pm, which have getters only. The
 * parent's fields are parcelled first and these four follow, in the same order on write and read.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

public class LeaveSsBean extends BaseStatisticsBean {

    private String leaveType;
    private int    leaveTypeId;
    private int    am;
    private int    pm;

    public int getAm() {
        return am;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public int getPm() {
        return pm;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent writes first, so the constructor must call super(in) before reading these
        // four fields.
        super.writeToParcel(dest, flags);
        dest.writeString(this.leaveType);
        dest.writeInt(this.leaveTypeId);
        dest.writeInt(this.am);
        dest.writeInt(this.pm);
    }

    public LeaveSsBean() {
    }

    public LeaveSsBean(Parcel in) {
        // Reads the parent's part of the stream first, then the four fields in writeToParcel
        // order.
        super(in);
        this.leaveType = in.readString();
        this.leaveTypeId = in.readInt();
        this.am = in.readInt();
        this.pm = in.readInt();
    }

    public static final Creator<LeaveSsBean> CREATOR = new Creator<LeaveSsBean>() {
        @Override
        public LeaveSsBean createFromParcel(Parcel source) {
            return new LeaveSsBean(source);
        }

        @Override
        public LeaveSsBean[] newArray(int size) {
            return new LeaveSsBean[size];
        }
    };
}
