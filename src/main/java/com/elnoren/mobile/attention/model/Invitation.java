/*
 * Holds an invitation's creator, its text content and a ReplyTo reference. It flattens the creator
 * and the content into a Parcel, and the creator is nested through Creater's own CREATOR.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {

    private Creater creater;

    private String content;

    private ReplyTo replyTo;

    public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
        @Override
        public Invitation createFromParcel(Parcel source) {
            return new Invitation(source);
        }

        @Override
        public Invitation[] newArray(int size) {
            return new Invitation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return content;
    }

    public Creater getCreater() {
        return creater;
    }

    public ReplyTo getReplyTo() {
        return replyTo;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreater(Creater creater) {
        this.creater = creater;
    }

    public void setReplyTo(ReplyTo replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * Writes the nested Creater first and the content second. The Parcel constructor reads the
     * same two values back in the same order. A null creater is written as a null marker and read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(this.creater, flag);
        dest.writeString(this.content);
    }

    public Invitation() {
    }

    /**
     * Loads the Creater with that class's loader so its CREATOR can be found.
     */
    public Invitation(Parcel source) {
        creater = source.readParcelable(Creater.class.getClassLoader());
        content = source.readString();
    }
}
