/*
 * Describes one expected device by MAC address, name and UUID, as carried in the sign
 * configuration; the scanner keys its match map by the MAC address.
 */
package com.elnoren.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class BluetoothDevices implements Parcelable {
    private String uuid;
    private String name;
    private String macAddress;

    /**
     * The empty constructor is private; the public ways to build an instance are the Parcel
     * constructor and CREATOR.
     */
    private BluetoothDevices() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is MAC, name, UUID rather than declaration order, and the Parcel
        // constructor must read in this same order.
        dest.writeString(this.macAddress);
        dest.writeString(this.name);
        dest.writeString(this.uuid);
    }

    public BluetoothDevices(Parcel in) {
        this.macAddress = in.readString();
        this.name = in.readString();
        this.uuid = in.readString();
    }

    public static final Creator<BluetoothDevices> CREATOR = new Creator<BluetoothDevices>() {
        @Override
        public BluetoothDevices createFromParcel(Parcel source) {
            return new BluetoothDevices(source);
        }

        @Override
        public BluetoothDevices[] newArray(int size) {
            return new BluetoothDevices[size];
        }
    };
}
