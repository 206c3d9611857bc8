/*
 * Holds a position string and a float ratio and parcels them in that order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfigInfo implements Parcelable {
    private String position = "RIGHT";
    private float ratio;

    public ConfigInfo(Parcel in) {
        // Reads in the order writeToParcel writes, position then ratio, overwriting the RIGHT
        // field default with whatever was parceled.
        position = in.readString();
        ratio = in.readFloat();
    }

    public static final Creator<ConfigInfo> CREATOR = new Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel in) {
            return new ConfigInfo(in);
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };

    public String getPosition() {
        return position;
    }

    public float getRatio() {
        return ratio;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(position);
        dest.writeFloat(ratio);
    }
}
