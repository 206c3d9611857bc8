/*
 * Holds the leave-type rows of a statistics request on top of BaseStatisticsDataParams and can
 * pass through a Parcel. The base class writes and reads its own data first, then this class
 * appends the list.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LeaveTypeParams extends BaseStatisticsDataParams {

    public static final Creator<LeaveTypeParams> CREATOR = new Creator<LeaveTypeParams>() {
        @Override
        public LeaveTypeParams createFromParcel(Parcel source) {
            return new LeaveTypeParams(source);
        }

        @Override
        public LeaveTypeParams[] newArray(int size) {
            return new LeaveTypeParams[size];
        }
    };
    private List<LeaveTypeBean> leaveTypeList;

    public LeaveTypeParams() {
    }

    public List<LeaveTypeBean> getLeaveTypeList() {
        return leaveTypeList;
    }

    /**
     * Returns an empty list for a null or empty source. Otherwise it returns a read-only list of
     * each bean's name in list order, so two beans give two strings, a null name stays null, and
     * callers cannot add to the result.
     */
    public List<String> getLeaveTypes() {
        if (leaveTypeList == null || leaveTypeList.size() == 0) {
            return Collections.emptyList();
        }
        List<String> leaveTypes = new ArrayList<>(leaveTypeList.size());
        for (LeaveTypeBean leaveTypeBean : leaveTypeList) {
            leaveTypes.add(leaveTypeBean.getTname());
        }
        return Collections.unmodifiableList(leaveTypes);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.leaveTypeList);
    }

    /**
     * super(in) runs first because writeToParcel writes the base data before the list. A fresh
     * ArrayList is assigned before readList fills it, so the field is never null after this
     * constructor.
     */
    public LeaveTypeParams(Parcel in) {
        super(in);
        this.leaveTypeList = new ArrayList<>();
        in.readList(this.leaveTypeList, Thread.currentThread().getContextClassLoader());
    }
}
