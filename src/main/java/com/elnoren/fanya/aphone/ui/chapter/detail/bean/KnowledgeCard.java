/*
 * Describes one card in a chapter's cardList, with ids, titles, a description and two ordering
 * numbers. It is Parcelable so Knowledge2 can write the list with writeTypedList and read it back
 * through CREATOR.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class KnowledgeCard implements Parcelable {

    public String id;
    public String knowledgeid;
    public String title;
    public String knowledgeTitile;
    public String description;
    public int cardorder;
    public int position;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five strings, then two ints. The Parcel constructor reads in this same order, so a new
        // field must be added at matching positions in both.
        dest.writeString(this.id);
        dest.writeString(this.knowledgeid);
        dest.writeString(this.title);
        dest.writeString(this.knowledgeTitile);
        dest.writeString(this.description);
        dest.writeInt(this.cardorder);
        dest.writeInt(this.position);
    }

    public KnowledgeCard() {
    }

    /**
     * A string field that was null when written comes back null, and the ints come back with their
     * written values.
     */
    public KnowledgeCard(Parcel in) {
        this.id = in.readString();
        this.knowledgeid = in.readString();
        this.title = in.readString();
        this.knowledgeTitile = in.readString();
        this.description = in.readString();
        this.cardorder = in.readInt();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<KnowledgeCard> CREATOR = new Parcelable.Creator<KnowledgeCard>() {
        @Override
        public KnowledgeCard createFromParcel(Parcel source) {
            return new KnowledgeCard(source);
        }

        @Override
        public KnowledgeCard[] newArray(int size) {
            return new KnowledgeCard[size];
        }
    };

}
