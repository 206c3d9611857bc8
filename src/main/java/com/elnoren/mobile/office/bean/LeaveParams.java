/*
 * Extends BaseStatisticsDataParams with a leaveList of LeaveSsBean. The list is written after the
 * parent's fields and read back after super(in) has read them.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LeaveParams extends BaseStatisticsDataParams {

    private List<LeaveSsBean> leaveList;

    public List<LeaveSsBean> getLeaveList() {
        return leaveList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes each element through writeValue, which records the element's class with
        // its data; writeTypedList does not record the class.
        dest.writeList(this.leaveList);
    }

    public LeaveParams() {
    }

    public LeaveParams(Parcel in) {
        super(in);
        // readArrayList uses the given class loader to find each element's recorded class. Here
        // that is the current thread's context class loader.
        this.leaveList = in.readArrayList(Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<LeaveParams> CREATOR = new Parcelable.Creator<LeaveParams>() {
        @Override
        public LeaveParams createFromParcel(Parcel source) {
            return new LeaveParams(source);
        }

        @Override
        public LeaveParams[] newArray(int size) {
            return new LeaveParams[size];
        }
    };
}
