/*
 * Extends BaseStatisticsDataParams with a userList of LeaveBean. The parent's state is parcelled
 * first through super, then the list. The constructor likewise calls super(in) before reading the
 * list.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;

import java.util.List;

public class LeavePageBean extends BaseStatisticsDataParams {
    private List<LeaveBean> userList;

    public List<LeaveBean> getUserList() {
        return userList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must run before the list write so the stream matches the constructor, which lets the
        // parent read its part first.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.userList);
    }

    /**
     * userList stays null here; this class has no setter for it.
     */
    public LeavePageBean() {
    }

    public LeavePageBean(Parcel in) {
        super(in);
        // Each element is rebuilt through LeaveBean.CREATOR; a list written as null comes back as
        // null.
        this.userList = in.createTypedArrayList(LeaveBean.CREATOR);
    }

    public static final Creator<LeavePageBean> CREATOR = new Creator<LeavePageBean>() {
        @Override
        public LeavePageBean createFromParcel(Parcel source) {
            return new LeavePageBean(source);
        }

        @Override
        public LeavePageBean[] newArray(int size) {
            return new LeavePageBean[size];
        }
    };
}
