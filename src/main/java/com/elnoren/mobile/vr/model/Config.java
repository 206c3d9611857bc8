/*
 * Holds what a hotspot area leads to, as an id and a url, and moves both through a Parcel by way
 * of CREATOR. An unset id stays 0 and an unset url stays null.
 */
package com.elnoren.mobile.vr.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a hotspot area leads to: the page it opens (url, action "1") or the panorama picture it
 * switches to (id, action "2").
 */
public class Config implements Parcelable {

    private int id;

    private String url;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is written before the url, and the Parcel constructor reads them back in that
        // same order; changing one order without the other would mismatch the values.
        dest.writeInt(this.id);
        dest.writeString(this.url);
    }

    public Config() {
    }

    public Config(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            return new Config[size];
        }
    };
}
