/*
 * Extends BaseStatisticsDataParams with a list of BaseStatisticsBean entries and parcels that list
 * after the parent's data.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 缺勤人员
 */
public class AbsentParams extends BaseStatisticsDataParams {
    private List<BaseStatisticsBean> noAttendList;

    public AbsentParams() {
    }

    public List<BaseStatisticsBean> getNoAttendList() {
        return noAttendList;
    }

    public void setNoAttendList(List<BaseStatisticsBean> noAttendList) {
        this.noAttendList = noAttendList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first and the list last. The Parcel constructor calls
        // super(source) before reading the list, so both sides see the same layout.
        super.writeToParcel(dest, flags);
        // writeList stores each element together with its type, which is why reading it back needs
        // a class loader to rebuild the elements.
        dest.writeList(this.noAttendList);
    }


    public static final Parcelable.Creator<AbsentParams> CREATOR = new Parcelable.Creator<AbsentParams>() {
        @Override
        public AbsentParams createFromParcel(Parcel source) {
            return new AbsentParams(source);
        }

        @Override
        public AbsentParams[] newArray(int size) {
            return new AbsentParams[size];
        }
    };

    public AbsentParams(Parcel source) {
        super(source);
        // returns null when a null list was written
        this.noAttendList = source.readArrayList(Thread.currentThread().getContextClassLoader());
    }
}
