/*
 * Holds the two gray-release strings of the app config and carries them as a Parcel. The Parcel
 * constructor and writeToParcel read and write graySer and then grayVer, and the two must keep
 * that order.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gray-release part of the app config: the server and the version of the trial release.
 */
public class GrayConfig implements Parcelable {
    private String graySer;
    private String grayVer;

    /**
     * Android looks this field up by name to rebuild a GrayConfig; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<GrayConfig> CREATOR = new Creator<GrayConfig>() {
        @Override
        public GrayConfig createFromParcel(Parcel source) {
            return new GrayConfig(source);
        }

        @Override
        public GrayConfig[] newArray(int size) {
            return new GrayConfig[size];
        }
    };

    /**
     * There are no setters, so after this constructor both fields stay null; in this class only
     * the Parcel constructor fills them.
     */
    public GrayConfig() {
    }

    /**
     * A Parcel keeps no field names, so graySer has to be read first, just as writeToParcel writes
     * it first.
     */
    public GrayConfig(Parcel in) {
        graySer = in.readString();
        grayVer = in.readString();
    }

    public String getGraySer() {
        return graySer;
    }

    public String getGrayVer() {
        return grayVer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(graySer);
        dest.writeString(grayVer);
    }
}
