/*
 * Statistics request parameters that add a list of OvertimeSsBean rows to
 * BaseStatisticsDataParams. When parcelled, the base class data comes first and the overtime list
 * follows.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OvertimeParams extends BaseStatisticsDataParams {

    public static final Creator<OvertimeParams> CREATOR = new Creator<OvertimeParams>() {
        @Override
        public OvertimeParams createFromParcel(Parcel source) {
            return new OvertimeParams(source);
        }

        @Override
        public OvertimeParams[] newArray(int size) {
            return new OvertimeParams[size];
        }
    };
    private List<OvertimeSsBean> overtimeList;

    public OvertimeParams() {
    }

    public List<OvertimeSsBean> getOvertimeList() {
        return overtimeList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.overtimeList);
    }

    /**
     * Order matches writeToParcel: super(in) consumes the base fields, then readList fills a new
     * ArrayList using the thread's context class loader.
     */
    public OvertimeParams(Parcel in) {
        super(in);
        this.overtimeList = new ArrayList<>();
        in.readList(this.overtimeList, Thread.currentThread().getContextClassLoader());
    }
}
