/*
 * Holds five strings (Wi-Fi name, clock time, location, remark and picture) plus four flags, and
 * passes them between Android components as a Parcelable. Objects are built either empty or with
 * the late and abnormal flags already set, then completed through setters that store values
 * unchanged. writeToParcel and the Parcel constructor carry the nine values in one fixed order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 迟到，异常打卡时的数据
 */
public class AbNormalDialogParams implements Parcelable {
    private String wifiName;
    private String clockTime;
    private String location;
    private boolean laterPunch;
    private boolean abnormalPunch;

    private boolean viewRemark;
    private String remark;
    private String picture;

    private boolean wifiPunch;


    public AbNormalDialogParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClockTime() {
        return clockTime;
    }

    public String getLocation() {
        return location;
    }


    public String getPicture() {
        return picture;
    }

    public String getRemark() {
        return remark;
    }


    public String getWifiName() {
        return wifiName;
    }

    public boolean isAbnormalPunch() {
        return abnormalPunch;
    }

    public boolean isLaterPunch() {
        return laterPunch;
    }

    public boolean isViewRemark() {
        return viewRemark;
    }


    public boolean isWifiPunch() {
        return wifiPunch;
    }


    public void setAbnormalPunch(boolean abnormalPunch) {
        this.abnormalPunch = abnormalPunch;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public void setLaterPunch(boolean laterPunch) {
        this.laterPunch = laterPunch;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setViewRemark(boolean viewRemark) {
        this.viewRemark = viewRemark;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPunch(boolean wifiPunch) {
        this.wifiPunch = wifiPunch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wifiName);
        dest.writeString(this.clockTime);
        dest.writeString(this.location);
        // abnormalPunch is written before laterPunch, the reverse of their declaration order. The
        // Parcel constructor reads them in this same swapped order, so both places must change
        // together or the two flags would be exchanged.
        dest.writeByte(this.abnormalPunch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.laterPunch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.viewRemark ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeString(this.picture);
        dest.writeByte(this.wifiPunch ? (byte) 1 : (byte) 0);
    }

    /**
     * Sets only the two flags. The five strings stay null, and viewRemark and wifiPunch stay
     * false, until their setters are called.
     */
    public AbNormalDialogParams(boolean laterPunch, boolean abnormalPunch) {
        this.laterPunch = laterPunch;
        this.abnormalPunch = abnormalPunch;
    }

    public static final Parcelable.Creator<AbNormalDialogParams> CREATOR = new Parcelable.Creator<AbNormalDialogParams>() {
        @Override
        public AbNormalDialogParams createFromParcel(Parcel source) {
            return new AbNormalDialogParams(source);
        }

        @Override
        public AbNormalDialogParams[] newArray(int size) {
            return new AbNormalDialogParams[size];
        }
    };

    /**
     * Each flag byte becomes true when nonzero. Strings come back exactly as written, including
     * null.
     */
    public AbNormalDialogParams(Parcel source) {
        this.wifiName = source.readString();
        this.clockTime = source.readString();
        this.location = source.readString();
        this.abnormalPunch = source.readByte() != 0;
        this.laterPunch = source.readByte() != 0;
        this.viewRemark = source.readByte() != 0;
        this.remark = source.readString();
        this.picture = source.readString();
        this.wifiPunch = source.readByte() != 0;
    }
}
