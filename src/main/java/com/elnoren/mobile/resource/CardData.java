/*
 * Parcelable wrapper around a list of Card. The list is written as a typed list and read back
 * through Card.CREATOR, so each card goes through its own parcel methods.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The task cards of a subject chapter.
 */
public class CardData implements Parcelable {
    private List<Card> data;

    public CardData() {
    }

    protected CardData(Parcel in) {
        // createTypedArrayList rebuilds the list with Card.CREATOR; a null list written by
        // writeTypedList comes back as null.
        data = in.createTypedArrayList(Card.CREATOR);
    }

    public List<Card> getData() {
        return data;
    }

    public void setData(List<Card> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    public static final Creator<CardData> CREATOR = new Creator<CardData>() {
        @Override
        public CardData createFromParcel(Parcel in) {
            return new CardData(in);
        }

        @Override
        public CardData[] newArray(int size) {
            return new CardData[size];
        }
    };
}
