// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here: a band setting (empty: no band to read it from).
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDDisplayOptionSwitch implements Parcelable {

    public LDDisplayOptionSwitch() {
    }

    protected LDDisplayOptionSwitch(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LDDisplayOptionSwitch> CREATOR = new Creator<LDDisplayOptionSwitch>() {
        @Override
        public LDDisplayOptionSwitch createFromParcel(Parcel in) {
            return new LDDisplayOptionSwitch(in);
        }

        @Override
        public LDDisplayOptionSwitch[] newArray(int size) {
            return new LDDisplayOptionSwitch[size];
        }
    };
}
