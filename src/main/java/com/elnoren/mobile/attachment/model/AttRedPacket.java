/*
 * Holds a red packet's id and title, readable through getters, and moves them through an Android
 * Parcel, writing id before title and reading them back in that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A red packet carried as an attachment.
 */
public class AttRedPacket implements Parcelable {

    private String id;
    private String title;

    public AttRedPacket() {
    }

    protected AttRedPacket(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both fields are Strings, so flags has nothing to act on; null values round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    public static final Creator<AttRedPacket> CREATOR = new Creator<AttRedPacket>() {
        @Override
        public AttRedPacket createFromParcel(Parcel in) {
            return new AttRedPacket(in);
        }

        @Override
        public AttRedPacket[] newArray(int size) {
            return new AttRedPacket[size];
        }
    };
}
