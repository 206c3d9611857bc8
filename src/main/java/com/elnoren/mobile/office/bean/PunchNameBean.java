/*
 * Holds the display names for the start and end punch of a shift and passes them between
 * components as a Parcelable.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 上 下 班的 签到name bean
 */
public class PunchNameBean implements Parcelable {

    public static final Creator<PunchNameBean> CREATOR = new Creator<PunchNameBean>() {
        @Override
        public PunchNameBean createFromParcel(Parcel in) {
            return new PunchNameBean(in);
        }

        @Override
        public PunchNameBean[] newArray(int size) {
            return new PunchNameBean[size];
        }
    };
    private String endName;
    private String startName;

    /**
     * The arguments are start then end, the reverse of the field declaration order, so callers
     * must pass the start name first.
     */
    public PunchNameBean(String startName, String endName) {
        this.startName = startName;
        this.endName = endName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEndName() {
        return endName;
    }

    public String getStartName() {
        return startName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // startName is written before endName, and the Parcel constructor reads them back in that
        // same order.
        parcel.writeString(startName);
        parcel.writeString(endName);
    }

    public PunchNameBean(Parcel in) {
        startName = in.readString();
        endName = in.readString();
    }
}
