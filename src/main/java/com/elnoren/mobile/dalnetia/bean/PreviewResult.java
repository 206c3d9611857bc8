package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the preview of an album item hands back with the item. No caller reads a value of it yet;
 * it travels with the AlbumItem through a Parcel.
 */
public class PreviewResult implements Parcelable {

    public PreviewResult() {
    }

    protected PreviewResult(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PreviewResult> CREATOR = new Creator<PreviewResult>() {
        @Override
        public PreviewResult createFromParcel(Parcel in) {
            return new PreviewResult(in);
        }

        @Override
        public PreviewResult[] newArray(int size) {
            return new PreviewResult[size];
        }
    };
}
