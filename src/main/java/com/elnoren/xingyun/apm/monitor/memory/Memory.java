/*
 * Parcelable holder for four memory readings kept as strings: total, native, Java and other, as
 * the field comments label them. Each field starts as the empty string, writeToParcel and
 * Memory(Parcel) carry them in one fixed order, and CREATOR rebuilds instances from a Parcel.
 */
package com.elnoren.xingyun.apm.monitor.memory;

import android.os.Parcel;
import android.os.Parcelable;

public class Memory implements Parcelable {

    /**
     * 总内存
     */
    private String totalPss = "";

    /**
     * 本地内存
     */
    private String nativePss = "";

    /**
     * java内存
     */
    private String dalvikPss = "";

    /**
     * 其他内存
     */
    private String otherPss = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDalvikPss() {
        return dalvikPss;
    }

    public String getNativePss() {
        return nativePss;
    }

    public String getOtherPss() {
        return otherPss;
    }

    public String getTotalPss() {
        return totalPss;
    }

    public void setDalvikPss(String dalvikPss) {
        this.dalvikPss = dalvikPss;
    }

    public void setNativePss(String nativePss) {
        this.nativePss = nativePss;
    }

    public void setOtherPss(String otherPss) {
        this.otherPss = otherPss;
    }

    public void setTotalPss(String totalPss) {
        this.totalPss = totalPss;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order totalPss, nativePss, dalvikPss, otherPss must match Memory(Parcel); all are
        // strings, so a mismatch swaps values silently instead of failing.
        dest.writeString(this.totalPss);
        dest.writeString(this.nativePss);
        dest.writeString(this.dalvikPss);
        dest.writeString(this.otherPss);
    }

    public Memory() {
    }

    /**
     * Values read here replace the empty-string defaults, so a field that was set to null before
     * writing comes back as null rather than empty.
     */
    public Memory(Parcel in) {
        this.totalPss = in.readString();
        this.nativePss = in.readString();
        this.dalvikPss = in.readString();
        this.otherPss = in.readString();
    }

    public static final Creator<Memory> CREATOR = new Creator<Memory>() {
        @Override
        public Memory createFromParcel(Parcel source) {
            return new Memory(source);
        }

        @Override
        public Memory[] newArray(int size) {
            return new Memory[size];
        }
    };
}
