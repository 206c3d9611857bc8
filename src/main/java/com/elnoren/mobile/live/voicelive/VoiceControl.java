/*
 * Pairs a live id with a ControlConfig so both can travel in one Parcel.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

public class VoiceControl implements Parcelable {
    private String liveId;
    private ControlConfig controlConfig;

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.liveId);
        // writeParcelable stores the class name ahead of the fields and writes null as a marker,
        // so a missing controlConfig comes back as null.
        parcel.writeParcelable(this.controlConfig, flags);
    }

    public VoiceControl() {
    }

    public VoiceControl(Parcel in) {
        this.liveId = in.readString();
        // The class loader of ControlConfig lets the stored class name be resolved when the nested
        // object is rebuilt.
        this.controlConfig = in.readParcelable(ControlConfig.class.getClassLoader());
    }

    public static final Creator<VoiceControl> CREATOR = new Creator<VoiceControl>() {
        @Override
        public VoiceControl createFromParcel(Parcel source) {
            return new VoiceControl(source);
        }

        @Override
        public VoiceControl[] newArray(int size) {
            return new VoiceControl[size];
        }
    };
}
