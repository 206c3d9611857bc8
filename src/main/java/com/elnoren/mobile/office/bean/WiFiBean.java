/*
 * Describes a Wi-Fi entry with its name, MAC address, uid, department and insert and update times,
 * plus a select flag, and moves it between components as a Parcelable. The MAC is stored as given
 * and is normalised only when read: getWifiMacAddress returns the colon form and
 * getWifiMacAddressString returns bare lower-case hex. select travels as one byte and reads back
 * as true for any non-zero value.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

public class WiFiBean implements Parcelable {
    private int id;
    private String uid;
    private String wifi;
    private String mac;
    private long insertTime;
    private long updateTime;
    private int deptId;
    private boolean select;

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWifiName() {
        return wifi;
    }

    public void setWifiName(String wifiName) {
        this.wifi = wifiName;
    }

    /**
     * Converts a dash-separated address to the colon form, so AA-BB-CC-DD-EE-FF becomes
     * AA:BB:CC:DD:EE:FF with its case kept. Null or empty values, and values without dashes, come
     * back unchanged.
     */
    public String getWifiMacAddress() {
        if (!StringUtils3.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", ":");
        } else {
            return mac;
        }
    }

    /**
     * Strips dashes, or else colons, and lower-cases the result, so AA-BB-CC-DD-EE-FF and
     * AA:BB:CC:DD:EE:FF both give aabbccddeeff. A value with neither separator comes back exactly
     * as stored, without lower-casing.
     */
    public String getWifiMacAddressString() {
        if (!StringUtils3.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", "").toLowerCase();
        } else if (!StringUtils3.isEmpty(mac) && mac.contains(":")) {
            return mac.replaceAll(":", "").toLowerCase();
        }
        return mac;
    }

    /**
     * Stores the raw value; the two getters above do the normalising.
     */
    public void setWifiMacAddress(String wifiMacAddress) {
        this.mac = wifiMacAddress;

    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.wifi);
        parcel.writeString(this.mac);
        parcel.writeInt(this.id);
        parcel.writeString(this.uid);
        parcel.writeLong(this.insertTime);
        parcel.writeLong(this.updateTime);
        parcel.writeInt(this.deptId);
        // Written as the byte 1 or 0, and read back as true for any non-zero value.
        parcel.writeByte(this.select ? (byte) 1 : (byte) 0);
    }

    public WiFiBean() {
    }

    public WiFiBean(Parcel in) {
        this.wifi = in.readString();
        this.mac = in.readString();
        this.id = in.readInt();
        this.uid = in.readString();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
        this.deptId = in.readInt();
        this.select = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WiFiBean> CREATOR = new Parcelable.Creator<WiFiBean>() {
        @Override
        public WiFiBean createFromParcel(Parcel source) {
            return new WiFiBean(source);
        }

        @Override
        public WiFiBean[] newArray(int size) {
            return new WiFiBean[size];
        }
    };
}
