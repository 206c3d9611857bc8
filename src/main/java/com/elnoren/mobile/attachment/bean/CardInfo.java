/*
 * Holds a card's content, source and sourcekey as three strings and lets a card travel through an
 * Android Parcel. writeToParcel writes the strings in the same order the Parcel constructor reads
 * them back, which is what lets the card be rebuilt on the other side.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card (content with its source) shown with an attachment.
 */
public class CardInfo implements Parcelable {

    private String content;
    private String source;
    private String sourcekey;

    public CardInfo() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them, so a field that was null
     * when written comes back as null.
     */
    protected CardInfo(Parcel in) {
        content = in.readString();
        source = in.readString();
        sourcekey = in.readString();
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getSourcekey() {
        return sourcekey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(source);
        dest.writeString(sourcekey);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild cards from a Parcel; newArray
     * only allocates an array of the given size with every slot null.
     */
    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
