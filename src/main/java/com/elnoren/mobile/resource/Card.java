/*
 * A Parcelable holder of one int id, written and read as a single int, so lists of cards can pass
 * through parcels as CardData does.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task card of a subject chapter; only its id is read.
 */
public class Card implements Parcelable {
    private int id;

    public Card() {
    }

    /**
     * Reads exactly what writeToParcel writes, so the two must change together.
     */
    protected Card(Parcel in) {
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
