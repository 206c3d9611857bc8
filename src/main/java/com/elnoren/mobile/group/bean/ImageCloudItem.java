/*
 * Describes one image and carries it through Parcels: a full image URL, a thumbnails string, a
 * selected flag and an int position. writeToParcel, the Parcel constructor and readFromParcel
 * share one field order. The selected flag travels as a single byte because it is written with
 * writeByte.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageCloudItem implements Parcelable {
    public static final Creator<ImageCloudItem> CREATOR = new Creator<ImageCloudItem>() {
        @Override
        public ImageCloudItem createFromParcel(Parcel in) {
            return new ImageCloudItem(in);
        }

        @Override
        public ImageCloudItem[] newArray(int size) {
            return new ImageCloudItem[size];
        }
    };

    private String imageUrl;
    private String thumbnails;
    /**
     * Defaults to false, so a new item stays unselected until setSelected(true) is called.
     */
    private boolean isSelected = false;
    private int position;

    public ImageCloudItem() {
    }

    public ImageCloudItem(Parcel in) {
        imageUrl = in.readString();
        thumbnails = in.readString();
        // The boolean travels as one byte: true is written as 1 and false as 0, and any non-zero
        // byte reads back as true.
        isSelected = in.readByte() != 0;
        position = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(thumbnails);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(position);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPosition() {
        return position;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Reuses this object. It must read from a Parcel written by writeToParcel, positioned at the
     * first field.
     */
    public void readFromParcel(Parcel source) {
        imageUrl = source.readString();
        thumbnails = source.readString();
        isSelected = source.readByte() != 0;
        position = source.readInt();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setThumbnails(String pThumbnails) {
        thumbnails = pThumbnails;
    }
}
