/*
 * Wraps a single long, wfwfid, that defaults to -1 and is parceled as one long value.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 钉钉信息
 *
 */

public class MsInfo implements Parcelable{
    private long wfwfid = -1 ;
    public MsInfo(){}
    public static final Creator<MsInfo> CREATOR = new Creator<MsInfo>() {
        @Override
        public MsInfo createFromParcel(Parcel in) {
            return new MsInfo(in);
        }

        @Override
        public MsInfo[] newArray(int size) {
            return new MsInfo[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }

    /**
     * The whole parcel form is this one long, so the constructor reads only it, and -1 survives a
     * round trip unchanged.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(wfwfid);
    }

    public MsInfo(Parcel in) {
        wfwfid = in.readLong();
    }
}
