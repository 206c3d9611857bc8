package com.elnoren.mobile.office.bean;

import android.os.Parcel;

/**
 * One outing record of the statistics: the base statistics fields (cause, start and end, person).
 */
public class OutSsBean extends BaseStatisticsBean {

    public OutSsBean() {
    }

    public OutSsBean(Parcel in) {
        super(in);
    }

    public static final Creator<OutSsBean> CREATOR = new Creator<OutSsBean>() {
        @Override
        public OutSsBean createFromParcel(Parcel source) {
            return new OutSsBean(source);
        }

        @Override
        public OutSsBean[] newArray(int size) {
            return new OutSsBean[size];
        }
    };
}
