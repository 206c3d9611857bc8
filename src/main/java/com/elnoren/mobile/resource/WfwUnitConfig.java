/*
 * Parcelable holder of a unit id string and a unit name, so the pair can travel in Intents or
 * Bundles. writeToParcel and the Parcel constructor must keep the same field order, wfwfid then
 * wfwUnitName, because Parcel reads are positional.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单位配置
 */
public class WfwUnitConfig implements Parcelable {

    private String wfwfid;
    private String wfwUnitName;

    /**
     * CREATOR is the static field the Parcelable mechanism uses to rebuild instances. It delegates
     * to the Parcel constructor.
     */
    public static final Creator<WfwUnitConfig> CREATOR = new Creator<WfwUnitConfig>() {
        @Override
        public WfwUnitConfig createFromParcel(Parcel in) {
            return new WfwUnitConfig(in);
        }

        @Override
        public WfwUnitConfig[] newArray(int size) {
            return new WfwUnitConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getWfwUnitName() {
        return wfwUnitName;
    }

    public String getWfwfid() {
        return wfwfid;
    }

    public void setWfwUnitName(String wfwUnitName) {
        this.wfwUnitName = wfwUnitName;
    }

    public void setWfwfid(String wfwfid) {
        this.wfwfid = wfwfid;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wfwfid);
        dest.writeString(wfwUnitName);
    }

    public WfwUnitConfig() {
    }


    public WfwUnitConfig(Parcel in) {
        wfwfid = in.readString();
        wfwUnitName = in.readString();
    }
}
