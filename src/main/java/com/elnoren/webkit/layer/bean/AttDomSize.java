/*
 * Pairs an attachment id with a height in a parcelable value. New instances come from the create
 * factory because the field constructor is private, while the public Parcel constructor rebuilds
 * one from a parcel. No unit is attached to the height here.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 附件尺寸
 */
public class AttDomSize implements Parcelable {

    private String attId;
    private int height;

    private AttDomSize(String attId, int height) {
        this.attId = attId;
        this.height = height;
    }

    public static AttDomSize create(String attId, int height) {
        return new AttDomSize(attId, height);
    }

    public String getAttId() {
        return attId;
    }

    public int getHeight() {
        return height;
    }

    public void setAttId(String attId) {
        this.attId = attId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the height and the Parcel constructor reads them in that order;
        // reordering either side misreads both fields.
        dest.writeString(this.attId);
        dest.writeInt(this.height);
    }

    public AttDomSize(Parcel in) {
        this.attId = in.readString();
        this.height = in.readInt();
    }

    public static final Creator<AttDomSize> CREATOR = new Creator<AttDomSize>() {
        @Override
        public AttDomSize createFromParcel(Parcel source) {
            return new AttDomSize(source);
        }

        @Override
        public AttDomSize[] newArray(int size) {
            return new AttDomSize[size];
        }
    };
}
