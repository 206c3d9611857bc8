/*
 * Statistics request parameters that add a list of OutSsBean go-out rows to
 * BaseStatisticsDataParams. Parcelling writes the base data first and then the list.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OutParams extends BaseStatisticsDataParams {

    public static final Creator<OutParams> CREATOR = new Creator<OutParams>() {
        @Override
        public OutParams createFromParcel(Parcel source) {
            return new OutParams(source);
        }

        @Override
        public OutParams[] newArray(int size) {
            return new OutParams[size];
        }
    };
    private List<OutSsBean> goOutList;

    public OutParams() {
    }

    public List<OutSsBean> getGoOutList() {
        return goOutList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(this.goOutList);
    }

    /**
     * Reads the base data before the list to match writeToParcel, and starts from a new ArrayList
     * so goOutList is non-null after unparcelling.
     */
    public OutParams(Parcel in) {
        super(in);
        this.goOutList = new ArrayList<>();
        in.readList(this.goOutList, Thread.currentThread().getContextClassLoader());
    }
}
