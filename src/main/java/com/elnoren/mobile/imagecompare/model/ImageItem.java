/*
 * Holds one image in the compare list: its url or path, its index, and whether it is picked, so
 * the item can be passed between screens as a Parcelable.
 */
package com.elnoren.mobile.imagecompare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image offered for comparison: its url (or local path), its index in the compare list and
 * whether it fills one of the two compare slots.
 */
public class ImageItem implements Parcelable {
    private String imageUrl;
    private int position;
    private boolean selected;

    public ImageItem() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them (url, position, selected);
     * changing one order without the other would shift every value.
     */
    protected ImageItem(Parcel in) {
        imageUrl = in.readString();
        position = in.readInt();
        selected = in.readByte() != 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The selected flag is written as one byte, 1 or 0, because the constructor reads any nonzero
     * byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(position);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator to rebuild items and arrays from a Parcel.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
