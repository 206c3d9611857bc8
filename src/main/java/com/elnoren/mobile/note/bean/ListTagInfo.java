/*
 * Holds a name, a uuid and an int stored in isActive, and parcels them in the order name, uuid,
 * isActive. readFromParcel and the Parcel constructor repeat the same three reads. readFromParcel
 * refills an existing instance, while the constructor builds a new one.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ListTagInfo implements Parcelable {
    public static final Parcelable.Creator<ListTagInfo> CREATOR = new Parcelable.Creator<ListTagInfo>() {
        @Override // android.os.Parcelable.Creator
        public ListTagInfo createFromParcel(Parcel source) {
            return new ListTagInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public ListTagInfo[] newArray(int size) {
            return new ListTagInfo[size];
        }
    };
    private int isActive;
    private String name;
    private String uuid;

    public int describeContents() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    /**
     * getSelected and setSelected are the only accessors for isActive; they read and write it
     * directly.
     */
    public int getSelected() {
        return this.isActive;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Must stay in step with writeToParcel; it overwrites all three fields with what the Parcel
     * holds at its current position.
     */
    public void readFromParcel(Parcel source) {
        this.name = source.readString();
        this.uuid = source.readString();
        this.isActive = source.readInt();
    }

    public void setName(String pName) {
        this.name = pName;
    }

    public void setSelected(int pSelected) {
        this.isActive = pSelected;
    }

    public void setUuid(String pUuid) {
        this.uuid = pUuid;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.uuid);
        dest.writeInt(this.isActive);
    }

    public ListTagInfo() {
    }

    public ListTagInfo(Parcel in) {
        this.name = in.readString();
        this.uuid = in.readString();
        this.isActive = in.readInt();
    }
}
