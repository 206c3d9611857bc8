/*
 * Carries four screen-capture settings between components as a Parcelable: two ints, a long and a
 * string, written and read back in a fixed order.
 */
package com.elnoren.mobile.course.screenRecorder;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenCaptureConfig implements Parcelable {
    private int enable;
    private long internal;
    /**
     * Is -1 only for objects built with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever was written.
     */
    private int addSafeFlag = -1;
    private String funconfig;

    public int getAddSafeFlag() {
        return addSafeFlag;
    }

    public int getEnable() {
        return enable;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public long getInternal() {
        return internal;
    }

    public void setAddSafeFlag(int addSafeFlag) {
        this.addSafeFlag = addSafeFlag;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public void setInternal(long internal) {
        this.internal = internal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly (int, long, int, String);
        // reordering one side misreads every field after the change.
        dest.writeInt(this.enable);
        dest.writeLong(this.internal);
        dest.writeInt(this.addSafeFlag);
        dest.writeString(this.funconfig);
    }

    public ScreenCaptureConfig() {
    }

    public ScreenCaptureConfig(Parcel in) {
        this.enable = in.readInt();
        this.internal = in.readLong();
        this.addSafeFlag = in.readInt();
        this.funconfig = in.readString();
    }

    /**
     * The platform uses this to rebuild instances from a Parcel; newArray only allocates an empty
     * array of the requested size.
     */
    public static final Parcelable.Creator<ScreenCaptureConfig> CREATOR = new Parcelable.Creator<ScreenCaptureConfig>() {
        @Override
        public ScreenCaptureConfig createFromParcel(Parcel source) {
            return new ScreenCaptureConfig(source);
        }

        @Override
        public ScreenCaptureConfig[] newArray(int size) {
            return new ScreenCaptureConfig[size];
        }
    };
}
