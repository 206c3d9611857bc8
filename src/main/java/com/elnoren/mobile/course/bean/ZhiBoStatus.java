/*
 * Holds an app URL string and an int code and parcels them in that order, URL first. The Parcel
 * constructor, used by CREATOR, reads them back in the same order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ZhiBoStatus implements Parcelable {
    /**
     * May be null; writeString and readString carry the null through a parcel round trip.
     */
    private String appurl;
    /**
     * Stays 0 when built with the no-argument constructor and never set.
     */
    private int code;

    public ZhiBoStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppurl() {
        return appurl;
    }

    public int getCode() {
        return code;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appurl);
        dest.writeInt(this.code);
    }

    public ZhiBoStatus(Parcel in) {
        this.appurl = in.readString();
        this.code = in.readInt();
    }

    public static final Creator<ZhiBoStatus> CREATOR = new Creator<ZhiBoStatus>() {
        @Override
        public ZhiBoStatus createFromParcel(Parcel source) {
            return new ZhiBoStatus(source);
        }

        @Override
        public ZhiBoStatus[] newArray(int size) {
            return new ZhiBoStatus[size];
        }
    };
}
