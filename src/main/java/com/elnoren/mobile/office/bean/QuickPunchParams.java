/*
 * Carries the inputs for a quick punch (location, Wi-Fi details, shift and punch names) as a
 * Parcelable so they can be handed to another Android component. Most members are plain accessors.
 * setHasAttendanceRules also sets automic, and getStartName and getEndName read only the first
 * PunchNameBean of the list. writeToParcel and the Parcel constructor must handle the twelve
 * fields in the same order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.util.CollectionUtils;

import java.util.List;

/**
 * 打卡传递参数
 */
public class QuickPunchParams implements Parcelable {

    /**
     * Set only through setHasAttendanceRules, which also derives automic from it; it is carried
     * across the Parcel as a byte.
     */
    private boolean hasAttendanceRules;
    private boolean punchCard;
    private int seq;
    private String latLng;//打卡地址经纬度
    private String wifiMac;
    private boolean wifiPunch;//是否只允许wifi打卡
    private String address;//打卡地址
    private String wifiName;
    private String punchName;
    private int duty;//班次
    private int automic;//是否自动打卡
    private List<PunchNameBean> punchNameList;

    public QuickPunchParams() {
    }

    public String getAddress() {
        return address;
    }

    public int getAutomic() {
        return automic;
    }

    public int getDuty() {
        return duty;
    }

    /**
     * Returns the end name of the first PunchNameBean only, ignoring later entries. When
     * CollectionUtils.isEmpty reports the list as empty, it returns "" instead of indexing into
     * the list.
     */
    public String getEndName() {
        if (!CollectionUtils.isEmpty(punchNameList))
            return punchNameList.get(0).getEndName();
        return "";
    }

    public String getLatLng() {
        return latLng;
    }

    public String getPunchName() {
        return punchName;
    }

    public List<PunchNameBean> getPunchNameList() {
        return punchNameList;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * Uses the same first-element rule as getEndName, applied to the start name.
     */
    public String getStartName() {
        if (!CollectionUtils.isEmpty(punchNameList))
            return punchNameList.get(0).getStartName();
        return "";
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public boolean isPunchCard() {
        return punchCard;
    }

    public boolean isWifiPunch() {
        return wifiPunch;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAutomic(int automic) {
        this.automic = automic;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    /**
     * Also sets automic to the opposite of the flag: true gives 0 and false gives 1. A later
     * setAutomic call overrides this, and calling this method after setAutomic replaces that
     * value, so call order decides the final automic.
     */
    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.hasAttendanceRules = hasAttendanceRules;
        setAutomic(!hasAttendanceRules ? 1 : 0);
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public void setPunchCard(boolean punchCard) {
        this.punchCard = punchCard;
    }

    public void setPunchName(String punchName) {
        this.punchName = punchName;
    }

    public void setPunchNameList(List<PunchNameBean> punchNameList) {
        this.punchNameList = punchNameList;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public void setWifiPunch(boolean wifiPunch) {
        this.wifiPunch = wifiPunch;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.hasAttendanceRules ? (byte) 1 : (byte) 0);
        dest.writeByte(this.punchCard ? (byte) 1 : (byte) 0);
        dest.writeInt(this.seq);
        dest.writeString(this.latLng);
        dest.writeString(this.wifiMac);
        dest.writeByte(this.wifiPunch ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeString(this.wifiName);
        // Here duty and automic come before punchName, unlike the field declaration order. The
        // Parcel constructor follows this write order, not the declaration order.
        dest.writeInt(this.duty);
        dest.writeInt(this.automic);
        dest.writeString(this.punchName);
        dest.writeTypedList(this.punchNameList);
    }

    public QuickPunchParams(Parcel in) {
        this.hasAttendanceRules = in.readByte() != 0;
        this.punchCard = in.readByte() != 0;
        this.seq = in.readInt();
        this.latLng = in.readString();
        this.wifiMac = in.readString();
        this.wifiPunch = in.readByte() != 0;
        this.address = in.readString();
        this.wifiName = in.readString();
        this.duty = in.readInt();
        this.automic = in.readInt();
        this.punchName = in.readString();
        // A null list written by writeTypedList reads back as null, so the receiving copy's
        // punchNameList is null just as the sender's was.
        this.punchNameList = in.createTypedArrayList(PunchNameBean.CREATOR);
    }

    public static final Creator<QuickPunchParams> CREATOR = new Creator<QuickPunchParams>() {
        @Override
        public QuickPunchParams createFromParcel(Parcel source) {
            return new QuickPunchParams(source);
        }

        @Override
        public QuickPunchParams[] newArray(int size) {
            return new QuickPunchParams[size];
        }
    };
}
