/*
 * Parcelable wrapper around a single puid string. It is written and read as one
 * writeString/readString pair, so a null puid survives the round trip.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OneKeyOptCreateGroupItem implements Parcelable {

    private String puid;

    public OneKeyOptCreateGroupItem() {
    }

    public OneKeyOptCreateGroupItem(Parcel in) {
        this.puid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    /**
     * Static CREATOR that Android looks up when unparcelling; createFromParcel delegates to the
     * Parcel constructor.
     */
    public static final Creator<OneKeyOptCreateGroupItem> CREATOR = new Creator<OneKeyOptCreateGroupItem>() {
        @Override
        public OneKeyOptCreateGroupItem createFromParcel(Parcel source) {
            return new OneKeyOptCreateGroupItem(source);
        }

        @Override
        public OneKeyOptCreateGroupItem[] newArray(int size) {
            return new OneKeyOptCreateGroupItem[size];
        }
    };
}
