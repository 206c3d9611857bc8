/*
 * Wraps a MIME type string and classifies it as image or video by its leading text, and can travel
 * in a Parcel as that single string.
 */
package com.elnoren.gallery.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MediaMineType implements Parcelable {
    private String mineType;

    public MediaMineType(String mineType) {
        this.mineType = mineType;
    }

    public String getMineType() {
        return mineType;
    }

    /**
     * True only for a non-empty value that starts with "image", such as "image/png"; a null or
     * empty type yields false, so neither check throws.
     */
    public boolean isImage() {
        return !TextUtils.isEmpty(mineType) && mineType.startsWith("image");
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(mineType) && mineType.startsWith("video");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mineType);
    }

    /**
     * Reads back the one string written by writeToParcel, so a null written there comes back as
     * null.
     */
    public MediaMineType(Parcel in) {
        mineType = in.readString();
    }

    public static final Creator<MediaMineType> CREATOR = new Creator<MediaMineType>() {
        @Override
        public MediaMineType createFromParcel(Parcel source) {
            return new MediaMineType(source);
        }

        @Override
        public MediaMineType[] newArray(int size) {
            return new MediaMineType[size];
        }
    };
}
