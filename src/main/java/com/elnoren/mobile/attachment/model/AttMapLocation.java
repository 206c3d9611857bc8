/*
 * Holds a place's address, icon URL, id, coordinates and name as a mutable bean, and flattens it
 * into an Android Parcel and back. writeToParcel and the protected Parcel constructor walk the six
 * fields in one fixed order that mixes strings and doubles. The CREATOR rebuilds instances through
 * that constructor.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A map location carried as an attachment.
 */
public class AttMapLocation implements Parcelable {

    private String address;
    private String iconUrl;
    private String id;
    /**
     * Stored as given; no setter limits latitude to -90..90 or longitude to -180..180.
     */
    private double latitude;
    private double longitude;
    private String name;

    public AttMapLocation() {
    }

    /**
     * Reading must follow writeToParcel step for step. Swapping latitude and longitude here would
     * silently exchange the coordinates, since both are doubles and nothing checks them.
     */
    protected AttMapLocation(Parcel in) {
        address = in.readString();
        iconUrl = in.readString();
        id = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(iconUrl);
        dest.writeString(id);
        // Doubles go into the Parcel bit for bit, so coordinates come back exactly, with no
        // rounding.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
    }

    public static final Creator<AttMapLocation> CREATOR = new Creator<AttMapLocation>() {
        @Override
        public AttMapLocation createFromParcel(Parcel in) {
            return new AttMapLocation(in);
        }

        @Override
        public AttMapLocation[] newArray(int size) {
            return new AttMapLocation[size];
        }
    };
}
