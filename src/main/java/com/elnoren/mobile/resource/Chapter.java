/*
 * A Parcelable record of a chapter entry: an id, a parent node id, a layer and an order index,
 * plus a name, label, status and an optional nested CardData. Fields are written to a Parcel and
 * read back in one fixed order, so a Chapter can be passed between Android components.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class Chapter implements Parcelable {

    private int indexorder;
    private String name;
    private int id;
    private String label;
    private int layer;
    private CardData card;
    private int parentnodeid;
    private String status;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value into the wrong field.
     */
    public Chapter(Parcel in) {
        indexorder = in.readInt();
        name = in.readString();
        id = in.readInt();
        label = in.readString();
        layer = in.readInt();
        // CardData's class loader is passed so the nested parcelable can be rebuilt; a card
        // written as null reads back as null.
        card = in.readParcelable(CardData.class.getClassLoader());
        parentnodeid = in.readInt();
        status = in.readString();
    }

    /**
     * Parcelable requires CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<Chapter> CREATOR = new Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel in) {
            return new Chapter(in);
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    public CardData getCard() {
        return card;
    }

    public int getId() {
        return id;
    }

    public int getIndexorder() {
        return indexorder;
    }

    public String getLabel() {
        return label;
    }

    public int getLayer() {
        return layer;
    }

    public String getName() {
        return name;
    }

    public int getParentnodeid() {
        return parentnodeid;
    }

    public String getStatus() {
        return status;
    }

    public void setCard(CardData card) {
        this.card = card;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndexorder(int indexorder) {
        this.indexorder = indexorder;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentnodeid(int parentnodeid) {
        this.parentnodeid = parentnodeid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor.
        dest.writeInt(indexorder);
        dest.writeString(name);
        dest.writeInt(id);
        dest.writeString(label);
        dest.writeInt(layer);
        dest.writeParcelable(card, flags);
        dest.writeInt(parentnodeid);
        dest.writeString(status);
    }
}
