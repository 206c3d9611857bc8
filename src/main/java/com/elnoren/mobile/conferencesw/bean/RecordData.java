package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The recording of a meeting as the meeting's details carry it (MeetingBean.recordData; MeetRecordData.mRecordData); a meeting that has one is being recorded.
 */
public class RecordData implements Parcelable {

    public RecordData() {
    }

    protected RecordData(Parcel in) {
    }

    public static final Creator<RecordData> CREATOR = new Creator<RecordData>() {
        @Override
        public RecordData createFromParcel(Parcel in) {
            return new RecordData(in);
        }

        @Override
        public RecordData[] newArray(int size) {
            return new RecordData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
