package com.elnoren.mobile.office.bean;

import android.os.Parcel;

/**
 * One overtime record of the statistics: the base statistics fields (cause, start and end, person).
 */
public class OvertimeSsBean extends BaseStatisticsBean {

    public OvertimeSsBean() {
    }

    public OvertimeSsBean(Parcel in) {
        super(in);
    }

    public static final Creator<OvertimeSsBean> CREATOR = new Creator<OvertimeSsBean>() {
        @Override
        public OvertimeSsBean createFromParcel(Parcel source) {
            return new OvertimeSsBean(source);
        }

        @Override
        public OvertimeSsBean[] newArray(int size) {
            return new OvertimeSsBean[size];
        }
    };
}
