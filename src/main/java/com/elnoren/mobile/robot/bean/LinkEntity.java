/*
 * Holds two integers and a URL string read through getters, and can be passed through a Parcel.
 * Within this class only the Parcel constructor assigns the fields.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkEntity implements Parcelable {

    private int linkIndex;
    private int linkLength;
    private String linkUrl;

    public int getLinkIndex() {
        return linkIndex;
    }

    public int getLinkLength() {
        return linkLength;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order index, length, URL; the Parcel constructor must read in the same
        // order, because the two ints have the same type and a swap would go unnoticed.
        dest.writeInt(this.linkIndex);
        dest.writeInt(this.linkLength);
        dest.writeString(this.linkUrl);
    }

    public LinkEntity() {
    }

    public LinkEntity(Parcel in) {
        this.linkIndex = in.readInt();
        this.linkLength = in.readInt();
        this.linkUrl = in.readString();
    }

    public static final Parcelable.Creator<LinkEntity> CREATOR = new Parcelable.Creator<LinkEntity>() {
        @Override
        public LinkEntity createFromParcel(Parcel source) {
            return new LinkEntity(source);
        }

        @Override
        public LinkEntity[] newArray(int size) {
            return new LinkEntity[size];
        }
    };
}
