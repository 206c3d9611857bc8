/*
 * Carries a status code and a message as a Parcelable event. It can be built empty and filled with
 * setters, built directly, or rebuilt from a Parcel.
 */
package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

public class RefreshDataEvent implements Parcelable {
    private int statusType;
    private String message;

    /**
     * Leaves statusType at 0 and message null.
     */
    public RefreshDataEvent() {
    }

    public RefreshDataEvent(int statusType, String message) {
        this.statusType = statusType;
        this.message = message;
    }

    public RefreshDataEvent(Parcel in) {
        // Reads must mirror writeToParcel: the int first, then the string, which may be null.
        statusType = in.readInt();
        message = in.readString();
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild events from a Parcel.
     */
    public static final Creator<RefreshDataEvent> CREATOR = new Creator<RefreshDataEvent>() {
        @Override
        public RefreshDataEvent createFromParcel(Parcel in) {
            return new RefreshDataEvent(in);
        }

        @Override
        public RefreshDataEvent[] newArray(int size) {
            return new RefreshDataEvent[size];
        }
    };

    public String getMessage() {
        return message;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusType);
        dest.writeString(message);
    }
}
