/*
 * Carries a single int sex value for the current user as a Parcelable event; the Parcel
 * constructor reads back the one int that writeToParcel writes.
 */
package com.elnoren.study.contacts.event;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentUserEvent implements Parcelable {

    private int sex;

    /**
     * Stores the value as given, with no range check.
     */
    public CurrentUserEvent(int pSex) {
        this.sex = pSex;
    }

    public CurrentUserEvent(Parcel in) {
        sex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurrentUserEvent> CREATOR = new Creator<CurrentUserEvent>() {
        @Override
        public CurrentUserEvent createFromParcel(Parcel in) {
            return new CurrentUserEvent(in);
        }

        @Override
        public CurrentUserEvent[] newArray(int size) {
            return new CurrentUserEvent[size];
        }
    };

    public int getSex() {
        return sex;
    }

    public void setSex(int pSex) {
        this.sex = pSex;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(sex);
    }

}
