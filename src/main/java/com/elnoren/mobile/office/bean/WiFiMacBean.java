/*
 * Pairs a Wi-Fi name with its MAC address as a Parcelable, written and read in the order wifi,
 * mac.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

public class WiFiMacBean implements Parcelable {
    private String wifi;
    private String mac;

    public String getWifi() {
        return wifi;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Removes dashes, or else colons, and keeps the case, so AA-BB-CC-DD-EE-FF becomes
     * AABBCCDDEEFF. Unlike the method of the same name in WiFiBean, it does not lower-case. Null,
     * empty or separator-free values come back unchanged.
     */
    public String getWifiMacAddressString() {
        if (!StringUtils3.isEmpty(mac) && mac.contains("-")) {
            return mac.replaceAll("-", "");
        } else if (!StringUtils3.isEmpty(mac) && mac.contains(":")) {
            return mac.replaceAll(":", "");
        }
        return mac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.wifi);
        parcel.writeString(this.mac);
    }

    public WiFiMacBean() {
    }

    public WiFiMacBean(Parcel in) {
        this.wifi = in.readString();
        this.mac = in.readString();
    }

    public static final Parcelable.Creator<WiFiMacBean> CREATOR = new Parcelable.Creator<WiFiMacBean>() {
        @Override
        public WiFiMacBean createFromParcel(Parcel source) {
            return new WiFiMacBean(source);
        }

        @Override
        public WiFiMacBean[] newArray(int size) {
            return new WiFiMacBean[size];
        }
    };
}
