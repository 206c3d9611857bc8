/*
 * Holds an id, an IP address, a location string for it and a long insertTime, and passes them
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor share one
 * field order, and CREATOR connects incoming Parcels to that constructor.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalReadDetailsInfo implements Parcelable {

    private int id;
    private String ipLocation;
    private String ip;
    private long insertTime;

    /**
     * Leaves id and insertTime at 0 and both strings null until the setters run.
     */
    public ExternalReadDetailsInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getIp() {
        return ip;
    }

    public String getIpLocation() {
        return ipLocation;
    }

    public void setId(int pId) {
        id = pId;
    }

    public void setInsertTime(long pInsertTime) {
        insertTime = pInsertTime;
    }

    public void setIp(String pIp) {
        ip = pIp;
    }

    public void setIpLocation(String pIpLocation) {
        ipLocation = pIpLocation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.ipLocation);
        dest.writeString(this.ip);
        dest.writeLong(this.insertTime);
    }

    /**
     * Must read the same four values in the same sequence as writeToParcel. Adding a field
     * requires a write and a read at matching positions.
     */
    public ExternalReadDetailsInfo(Parcel in) {
        this.id = in.readInt();
        this.ipLocation = in.readString();
        this.ip = in.readString();
        this.insertTime = in.readLong();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns a null-filled
     * array of the given size.
     */
    public static final Parcelable.Creator<ExternalReadDetailsInfo> CREATOR = new Parcelable.Creator<ExternalReadDetailsInfo>() {
        @Override
        public ExternalReadDetailsInfo createFromParcel(Parcel source) {
            return new ExternalReadDetailsInfo(source);
        }

        @Override
        public ExternalReadDetailsInfo[] newArray(int size) {
            return new ExternalReadDetailsInfo[size];
        }
    };
}
