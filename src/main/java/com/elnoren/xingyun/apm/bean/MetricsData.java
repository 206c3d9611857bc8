/*
 * Parcelable holder for three metric values kept as strings, memory, free disk space and CPU usage
 * per the field comments; the class stores them as given, and DevData-style parceling reads them
 * back in the order writeToParcel wrote them.
 */
package com.elnoren.xingyun.apm.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MetricsData implements Parcelable {

    /**
     * 内存充足度
     */
    private String m;

    /**
     * 可用磁盘空间
     */
    private String fs;


    /**
     * cpu使用率
     */
    private String cpu;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCpu() {
        return cpu;
    }

    public String getFs() {
        return fs;
    }

    public String getM() {
        return m;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setM(String m) {
        this.m = m;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order m, fs, cpu must mirror MetricsData(Parcel); all three are strings, so a swap
        // would not fail, it would silently put values in the wrong fields.
        dest.writeString(this.m);
        dest.writeString(this.fs);
        dest.writeString(this.cpu);
    }

    public MetricsData() {
    }

    public MetricsData(Parcel in) {
        this.m = in.readString();
        this.fs = in.readString();
        this.cpu = in.readString();
    }

    public static final Creator<MetricsData> CREATOR = new Creator<MetricsData>() {
        @Override
        public MetricsData createFromParcel(Parcel source) {
            return new MetricsData(source);
        }

        @Override
        public MetricsData[] newArray(int size) {
            return new MetricsData[size];
        }
    };
}
