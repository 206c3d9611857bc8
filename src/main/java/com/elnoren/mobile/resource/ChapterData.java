/*
 * Wraps a list of Chapter so it can travel through a Parcel. writeToParcel writes it as a typed
 * list, and the Parcel constructor reads it back with Chapter.CREATOR, so Chapter's own parcel
 * layout decides the format.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChapterData implements Parcelable {

    private List<Chapter> data;

    public List<Chapter> getData() {
        return data;
    }

    public void setData(List<Chapter> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
    }

    /**
     * This is the only constructor declared, so the class has no no-argument constructor; data can
     * still be replaced later through setData.
     */
    public ChapterData(Parcel in) {
        this.data = in.createTypedArrayList(Chapter.CREATOR);
    }

    public static final Parcelable.Creator<ChapterData> CREATOR = new Parcelable.Creator<ChapterData>() {

        @Override
        public ChapterData createFromParcel(Parcel source) {
            return new ChapterData(source);
        }

        @Override
        public ChapterData[] newArray(int size) {
            return new ChapterData[size];
        }

    };
}
