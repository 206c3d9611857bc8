/*
 * Holds a named, identified editor item together with a card of entries, each entry having an id,
 * an order value and a description, and sends it through Parcels. The class offers getters only,
 * and apart from the Parcel constructor no method here assigns the fields.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class EditorDataInfo implements Parcelable {

    /**
     * card : {"data":[{"id":"","cardorder":"","description":""}]}
     * name :
     * id :
     */

    private Card card;
    private String name;
    private String id;

    public Card getCard() {
        return card;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }



    /**
     * Card and CardList implement Serializable because the card is written to the Parcel as one
     * serialized object rather than field by field.
     */
    public class Card implements Serializable{
        private List<CardList> data;

        public List<CardList> getData() {
            return data;
        }

    }

    public  class CardList implements Serializable{
        /**
         * id :
         * cardorder :
         * description :
         */

        private String id;
        private String cardorder;
        private String description;

        public String getId() {
            return id;
        }

        public String getCardorder() {
            return cardorder;
        }

        public String getDescription() {
            return description;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The card goes first as a Serializable, then name and id as strings. The Parcel
        // constructor reads them in the same order and casts the first object back to Card.
        dest.writeSerializable(this.card);
        dest.writeString(this.name);
        dest.writeString(this.id);
    }

    public EditorDataInfo() {
    }

    public EditorDataInfo(Parcel in) {
        this.card = (Card) in.readSerializable();
        this.name = in.readString();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<EditorDataInfo> CREATOR = new Parcelable.Creator<EditorDataInfo>() {
        @Override
        public EditorDataInfo createFromParcel(Parcel source) {
            return new EditorDataInfo(source);
        }

        @Override
        public EditorDataInfo[] newArray(int size) {
            return new EditorDataInfo[size];
        }
    };
}
