package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weight item's share of the course score, as the weight list shows it ("30%").
 */
public class Proportion implements Parcelable {

    private String value;

    public Proportion() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    protected Proportion(Parcel in) {
        value = in.readString();
    }

    public static final Creator<Proportion> CREATOR = new Creator<Proportion>() {
        @Override
        public Proportion createFromParcel(Parcel in) {
            return new Proportion(in);
        }

        @Override
        public Proportion[] newArray(int size) {
            return new Proportion[size];
        }
    };
}
