/*
 * Wraps a single state string as a Parcelable and defines package-private constants for the named
 * state codes.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

class Rk46LiveStatus implements Parcelable {
    /**
     * The codes are Strings, so compare them with getState() using equals; == on strings checks
     * identity, not content.
     */
    static final String DEFAULT_STATUS = "-1";
    static final String HAS_NOT_STARTED = "0";
    static final String IN_PROGRESS = "1";
    static final String IS_OVER = "3";
    private String state;

    public static final Creator<Rk46LiveStatus> CREATOR = new Creator<Rk46LiveStatus>() {
        @Override
        public Rk46LiveStatus createFromParcel(Parcel source) {
            return new Rk46LiveStatus(source);
        }

        @Override
        public Rk46LiveStatus[] newArray(int size) {
            return new Rk46LiveStatus[size];
        }
    };

    public Rk46LiveStatus() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getState() {
        return this.state;
    }

    /**
     * Writes only state, and the Parcel constructor reads it back as the sole value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.state);
    }

    public Rk46LiveStatus(Parcel in) {
        this.state = in.readString();
    }
}
