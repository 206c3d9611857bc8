/*
 * Bundles a meeting's record entry (an id, a status, two strings and a nested RecordData object)
 * for passing through a Parcel.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetRecordData implements Parcelable {
    public long meetId;
    public int status;
    public String idStr;
    public String recordData;

    public RecordData mRecordData;

    public MeetRecordData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeetRecordData> CREATOR = new Creator<MeetRecordData>() {
        @Override
        public MeetRecordData createFromParcel(Parcel in) {
            return new MeetRecordData(in);
        }

        @Override
        public MeetRecordData[] newArray(int size) {
            return new MeetRecordData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(meetId);
        dest.writeInt(status);
        dest.writeString(idStr);
        dest.writeString(recordData);
        // Writes the nested object with its class name so readParcelable can rebuild it. A null
        // mRecordData is written as null and read back as null.
        dest.writeParcelable(mRecordData, flags);
    }


    public MeetRecordData(Parcel in) {
        meetId = in.readLong();
        status = in.readInt();
        idStr = in.readString();
        recordData = in.readString();
        // Uses RecordData's class loader to find that class when the parcel is unpacked. This must
        // stay the last read to match writeToParcel.
        mRecordData = in.readParcelable(RecordData.class.getClassLoader());
    }
}
