// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here: a band setting (empty: no band to read it from).
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDReminderSwitch implements Parcelable {

    public LDReminderSwitch() {
    }

    protected LDReminderSwitch(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LDReminderSwitch> CREATOR = new Creator<LDReminderSwitch>() {
        @Override
        public LDReminderSwitch createFromParcel(Parcel in) {
            return new LDReminderSwitch(in);
        }

        @Override
        public LDReminderSwitch[] newArray(int size) {
            return new LDReminderSwitch[size];
        }
    };
}
