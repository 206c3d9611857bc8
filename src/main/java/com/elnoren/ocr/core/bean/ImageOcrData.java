/*
 * Holds the recognized text items of one image and makes them Parcelable by writing the item list
 * as a typed list of ImageOcrItem.
 */
package com.elnoren.ocr.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageOcrData implements Parcelable {

    private List<ImageOcrItem> itemList;

    public ImageOcrData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ImageOcrItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ImageOcrItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.itemList);
    }

    /**
     * Rebuilds the list with ImageOcrItem.CREATOR; a null list written by writeTypedList is read
     * back as null, not as an empty list.
     */
    public ImageOcrData(Parcel in) {
        this.itemList = in.createTypedArrayList(ImageOcrItem.CREATOR);
    }

    public static final Parcelable.Creator<ImageOcrData> CREATOR = new Parcelable.Creator<ImageOcrData>() {
        @Override
        public ImageOcrData createFromParcel(Parcel source) {
            return new ImageOcrData(source);
        }

        @Override
        public ImageOcrData[] newArray(int size) {
            return new ImageOcrData[size];
        }
    };
}
