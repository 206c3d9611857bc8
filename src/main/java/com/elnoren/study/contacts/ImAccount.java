/*
 * Wraps a single username string and parcels it as exactly one writeString, read back by the
 * Parcel constructor.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * im账号实体
 */
public class ImAccount implements Parcelable {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String pUsername) {
        this.username = pUsername;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only username is written. A null username round-trips as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
    }

    public ImAccount() {
    }

    public ImAccount(Parcel in) {
        this.username = in.readString();
    }

    public static final Parcelable.Creator<ImAccount> CREATOR = new Parcelable.Creator<ImAccount>() {
        @Override
        public ImAccount createFromParcel(Parcel source) {
            return new ImAccount(source);
        }

        @Override
        public ImAccount[] newArray(int size) {
            return new ImAccount[size];
        }
    };
}
