/*
 * Holds two integer settings, camera and closeLive, with getters only. LiveControlParams nests
 * this class, and the two values are written to and read from a Parcel in this order.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveFunConfig implements Parcelable {

    private int camera;

    private int closeLive;

    public LiveFunConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCamera() {
        return camera;
    }

    public int getCloseLive() {
        return closeLive;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the two readInt calls in the Parcel constructor.
        dest.writeInt(this.camera);
        dest.writeInt(this.closeLive);
    }

    public LiveFunConfig(Parcel in) {
        this.camera = in.readInt();
        this.closeLive = in.readInt();
    }

    public static final Parcelable.Creator<LiveFunConfig> CREATOR = new Parcelable.Creator<LiveFunConfig>() {
        @Override
        public LiveFunConfig createFromParcel(Parcel source) {
            return new LiveFunConfig(source);
        }

        @Override
        public LiveFunConfig[] newArray(int size) {
            return new LiveFunConfig[size];
        }
    };
}
