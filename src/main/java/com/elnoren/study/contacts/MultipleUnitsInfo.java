/*
 * Describes one entry in a choice of several units: fid, name, an open-unit marker held as a
 * String, serviceId, type and an int addressbookDataType. It is parceled as five strings followed
 * by one int, in field order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class MultipleUnitsInfo implements Parcelable {

    private String fid;
    private String name;
    /**
     * Starts as "" rather than null for instances made with the no-argument constructor. The
     * Parcel constructor overwrites it with whatever was written, which may be null.
     */
    private String isOpenUnit = "";
    private String serviceId;
    private String type;
    private int addressbookDataType;

    public String getFid() {
        return fid;
    }

    public void setFid(String pFid) {
        this.fid = pFid;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public String getIsOpenUnit() {
        return isOpenUnit;
    }

    public void setIsOpenUnit(String isOpenUnit) {
        this.isOpenUnit = isOpenUnit;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAddressbookDataType() {
        return addressbookDataType;
    }

    public void setAddressbookDataType(int addressbookDataType) {
        this.addressbookDataType = addressbookDataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is fid, name, isOpenUnit, serviceId, type, then the one int addressbookDataType. The
     * constructor must read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeString(this.name);
        dest.writeString(this.isOpenUnit);
        dest.writeString(this.serviceId);
        dest.writeString(this.type);
        dest.writeInt(this.addressbookDataType);
    }

    public MultipleUnitsInfo() {
    }

    public MultipleUnitsInfo(Parcel in) {
        this.fid = in.readString();
        this.name = in.readString();
        // Replaces the "" default with the parceled value, so a null written by the sender stays
        // null here.
        this.isOpenUnit = in.readString();
        this.serviceId = in.readString();
        this.type = in.readString();
        this.addressbookDataType = in.readInt();
    }

    public static final Parcelable.Creator<MultipleUnitsInfo> CREATOR =
        new Parcelable.Creator<MultipleUnitsInfo>() {
            @Override
            public MultipleUnitsInfo createFromParcel(Parcel source) {
                return new MultipleUnitsInfo(source);
            }

            @Override
            public MultipleUnitsInfo[] newArray(int size) {
                return new MultipleUnitsInfo[size];
            }
        };
}
