/*
 * Gathers one month's attendance totals (leave, attendance, go-out, overtime, late, early)
 * together with a per-day list of CountDateBean as a Parcelable. Counts are written and read as
 * ints in a fixed order with the daily list in the middle. Only lateCount and earlyCount have
 * setters; the other values come from the Parcel constructor or stay at their defaults.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MonthlyCountBean implements Parcelable {

    public static final Creator<MonthlyCountBean> CREATOR = new Creator<MonthlyCountBean>() {
        @Override
        public MonthlyCountBean createFromParcel(Parcel in) {
            return new MonthlyCountBean(in);
        }

        @Override
        public MonthlyCountBean[] newArray(int size) {
            return new MonthlyCountBean[size];
        }
    };
    private int leaveCount;
    private int attendCount;
    private int goOutCount;
    private int overtimeCount;
    /**
     * Per-day breakdown; its element type must be a Parcelable with a CREATOR, because
     * writeTypedList and createTypedArrayList depend on it.
     */
    private List<CountDateBean> dailyCounts;
    private int goOutTotalCount;
    private int overtimeTotalCount;
    private int lateCount;
    private int earlyCount;

    public MonthlyCountBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttendCount() {
        return attendCount;
    }

    public List<CountDateBean> getDailyCounts() {
        return dailyCounts;
    }

    public int getEarlyCount() {
        return earlyCount;
    }

    public int getGoOutCount() {
        return goOutCount;
    }

    public int getGoOutTotalCount() {
        return goOutTotalCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public int getOvertimeCount() {
        return overtimeCount;
    }

    public int getOvertimeTotalCount() {
        return overtimeTotalCount;
    }

    public void setEarlyCount(int earlyCount) {
        this.earlyCount = earlyCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.leaveCount);
        dest.writeInt(this.attendCount);
        dest.writeInt(this.goOutCount);
        dest.writeInt(this.overtimeCount);
        // writeTypedList stores only the element data, not class names, so the reader must know
        // the element type; the constructor supplies CountDateBean.CREATOR for that.
        dest.writeTypedList(this.dailyCounts);
        dest.writeInt(this.goOutTotalCount);
        dest.writeInt(this.overtimeTotalCount);
        dest.writeInt(this.lateCount);
        dest.writeInt(this.earlyCount);
    }

    public MonthlyCountBean(Parcel in) {
        this.leaveCount = in.readInt();
        this.attendCount = in.readInt();
        this.goOutCount = in.readInt();
        this.overtimeCount = in.readInt();
        // Reading happens at the same point as the write, after the four leading counts and before
        // the two total counts. Moving this call shifts every later int.
        this.dailyCounts = in.createTypedArrayList(CountDateBean.CREATOR);
        this.goOutTotalCount = in.readInt();
        this.overtimeTotalCount = in.readInt();
        this.lateCount = in.readInt();
        this.earlyCount = in.readInt();
    }
}
