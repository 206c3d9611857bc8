/*
 * Wraps a single long, taskTimestamp, so that it can travel through a Parcel, where it is written
 * and read as one long value.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RefreshData implements Parcelable {
    private long taskTimestamp;

    public RefreshData(Parcel in) {
        taskTimestamp = in.readLong();
    }

    /**
     * Android rebuilds RefreshData instances and arrays from a Parcel through this static CREATOR.
     */
    public static final Creator<RefreshData> CREATOR = new Creator<RefreshData>() {
        @Override
        public RefreshData createFromParcel(Parcel in) {
            return new RefreshData(in);
        }

        @Override
        public RefreshData[] newArray(int size) {
            return new RefreshData[size];
        }
    };

    public long getTaskTimestamp() {
        return taskTimestamp;
    }

    public void setTaskTimestamp(long taskTimestamp) {
        this.taskTimestamp = taskTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskTimestamp);
    }
}
