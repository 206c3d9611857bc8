/*
 * Parcelable holder for a single int, written and read as one int; CREATOR rebuilds instances from
 * a Parcel.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

class Rights implements Parcelable {
    private int personRight;

    /**
     * The only constructor reads fields in the same order that writeToParcel writes them, so any
     * added field must change both.
     */
    public Rights(Parcel source) {
        personRight = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(personRight);
    }

    public int getPersonRight() {
        return personRight;
    }

    public void setPersonRight(int personRight) {
        this.personRight = personRight;
    }

    public static final Creator<Rights> CREATOR = new Creator<Rights>() {
        @Override
        public Rights createFromParcel(Parcel parcel) {
            return new Rights(parcel);
        }

        @Override
        public Rights[] newArray(int i) {
            return new Rights[i];
        }
    };
}
