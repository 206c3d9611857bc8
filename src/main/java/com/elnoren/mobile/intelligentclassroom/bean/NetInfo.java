/*
 * A network name and an address, kept as a Parcelable so they can be passed between screens; this
 * class has no setters.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One network of a scanned classroom screen: its name and the screen's address on it. */
public class NetInfo implements Parcelable {
    /**
     * Android calls this creator to rebuild NetInfo objects and arrays from a Parcel.
     */
    public static final Creator<NetInfo> CREATOR = new Creator<NetInfo>() {
        @Override
        public NetInfo createFromParcel(Parcel source) {
            return new NetInfo(source);
        }

        @Override
        public NetInfo[] newArray(int size) {
            return new NetInfo[size];
        }
    };

    private String netname;
    private String ip;

    public NetInfo() {
    }

    /**
     * Reads netname, then ip, which is the order writeToParcel writes them.
     */
    protected NetInfo(Parcel in) {
        netname = in.readString();
        ip = in.readString();
    }

    public String getNetname() {
        return netname;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(netname);
        dest.writeString(ip);
    }
}
