// Stand-in for the Landi smart band SDK (com.landicorp, Bluetooth hardware); no band is ever found here: a band alarm (empty: no band to read it from).
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LDAlarmClockRecord implements Parcelable {
    public enum LDAlarmIdEnum {
        ALARM_1, ALARM_2, ALARM_3, ALARM_4, ALARM_5
    }

    public LDAlarmClockRecord() {
    }

    protected LDAlarmClockRecord(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LDAlarmClockRecord> CREATOR = new Creator<LDAlarmClockRecord>() {
        @Override
        public LDAlarmClockRecord createFromParcel(Parcel in) {
            return new LDAlarmClockRecord(in);
        }

        @Override
        public LDAlarmClockRecord[] newArray(int size) {
            return new LDAlarmClockRecord[size];
        }
    };
}
