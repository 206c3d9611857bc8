package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable wrapper around one integer, imProvider, so it can travel inside bundles and intents.
 */
class UnitConfig implements Parcelable{
    private int imProvider;

    public UnitConfig(Parcel in){
        // Reads fields in the same order writeToParcel writes them; adding a field means changing
        // both.
        imProvider = in.readInt();
    }

    public int getImProvider() {
        return imProvider;
    }

    public void setImProvider(int imProvider) {
        this.imProvider = imProvider;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imProvider);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Parcelable.Creator<UnitConfig> CREATOR
            = new Parcelable.Creator<UnitConfig>() {
        @Override
        public UnitConfig createFromParcel(Parcel in) {
            return new UnitConfig(in);
        }

        @Override
        public UnitConfig[] newArray(int size) {
            return new UnitConfig[size];
        }
    };
}
