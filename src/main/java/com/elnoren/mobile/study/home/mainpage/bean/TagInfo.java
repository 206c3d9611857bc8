/*
 * Holds a catalog id and key pair that travels as a Parcelable. writeToParcel and the Parcel
 * constructor handle the two strings in the same order: cataid, then key.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Catalog id and key of the resource a column shows, kept on the column to match it against the
 * user's own resources.
 */
public class TagInfo implements Parcelable {
    private String cataid;
    private String key;

    public TagInfo() {
    }

    public TagInfo(Parcel in) {
        // Must read cataid before key to match writeToParcel. Because both values are strings,
        // swapping the order on one side would silently exchange them instead of failing.
        cataid = in.readString();
        key = in.readString();
    }

    public static final Creator<TagInfo> CREATOR = new Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel in) {
            return new TagInfo(in);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(key);
    }
}
