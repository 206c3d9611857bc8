/*
 * Holds a key and a percentage text for one weight item, set through setters after the empty
 * constructor and carried between Android components as a Parcelable. writeToParcel writes key
 * then value, and the Parcel constructor reads them back in that same order through CREATOR.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A weight item's share of the course score, as the weight list shows it ("30%"), and the key
 * the share is saved under.
 */
public class Proportion implements Parcelable {

    private String key;
    private String value;

    /**
     * Leaves key and value null until the setters run; writeString accepts null, so an unset item
     * still parcels and comes back with nulls.
     */
    public Proportion() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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
        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * The read order must match writeToParcel, key first and value second, because a Parcel has no
     * field names.
     */
    protected Proportion(Parcel in) {
        key = in.readString();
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
