/*
 * Holds the user's recommend setting as one int and carries it between Android components through
 * a Parcel.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Recommend setting of the user config: all is 1 when everything may be recommended, 0 when not.
 */
public class Recommend implements Parcelable {
    private int all;

    public Recommend() {
    }

    protected Recommend(Parcel in) {
        // Reads the single int that writeToParcel writes; any new field must be written and read
        // in the same order in both methods.
        all = in.readInt();
    }

    public static final Creator<Recommend> CREATOR = new Creator<Recommend>() {
        @Override
        public Recommend createFromParcel(Parcel in) {
            return new Recommend(in);
        }

        @Override
        public Recommend[] newArray(int size) {
            return new Recommend[size];
        }
    };

    public int getAll() {
        return all;
    }

    public void setAll(int all) {
        this.all = all;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(all);
    }
}
