/*
 * Carries a live id plus a nested LiveFunConfig through a Parcel. The nested config is written
 * with writeParcelable and read back with LiveFunConfig's class loader, so a null config stays
 * null on both sides.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveControlParams implements Parcelable {

    private String liveId;
    private LiveFunConfig funConfig;

    public LiveControlParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LiveFunConfig getFunConfig() {
        return funConfig;
    }

    public String getLiveId() {
        return liveId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        // The flags are passed on so the nested config is written under the same parcel flags as
        // this object.
        dest.writeParcelable(this.funConfig, flags);
    }

    public LiveControlParams(Parcel in) {
        this.liveId = in.readString();
        this.funConfig = in.readParcelable(LiveFunConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<LiveControlParams> CREATOR = new Parcelable.Creator<LiveControlParams>() {
        @Override
        public LiveControlParams createFromParcel(Parcel source) {
            return new LiveControlParams(source);
        }

        @Override
        public LiveControlParams[] newArray(int size) {
            return new LiveControlParams[size];
        }
    };
}
