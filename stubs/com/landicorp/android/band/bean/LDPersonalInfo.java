// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here: a band setting (empty: no band to read it from).
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDPersonalInfo implements Parcelable {

    public LDPersonalInfo() {
    }

    protected LDPersonalInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LDPersonalInfo> CREATOR = new Creator<LDPersonalInfo>() {
        @Override
        public LDPersonalInfo createFromParcel(Parcel in) {
            return new LDPersonalInfo(in);
        }

        @Override
        public LDPersonalInfo[] newArray(int size) {
            return new LDPersonalInfo[size];
        }
    };
}
