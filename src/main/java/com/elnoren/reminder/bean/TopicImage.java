/*
 * Holds an image address with its width and height, plus a second image string (litimg) with its
 * own width and height, and lets the object pass between Android components inside a Parcel.
 * writeToParcel writes the six fields in a fixed order; the Parcel constructor, reached through
 * CREATOR, reads them back in that same order to rebuild the object.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题图片
 */
public class TopicImage implements Parcelable {

    /**
     * Stays null until setImgUrl is called or a Parcel supplies it; writeString and readString
     * both carry null through.
     */
    private String imgUrl;
    private int width;
    private int height;
    private String litimg;
    private int litWidth;
    private int litHeight;

    public TopicImage() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeight() {
        return height;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public String getLitimg() {
        return litimg;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (string, int, int, string, int, int) must match the read order in
        // the Parcel constructor exactly, because a Parcel keeps no field names.
        dest.writeString(imgUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(litimg);
        dest.writeInt(litWidth);
        dest.writeInt(litHeight);
    }

    public static final Creator<TopicImage> CREATOR = new Creator<TopicImage>() {

        @Override
        public TopicImage createFromParcel(Parcel source) {
            return new TopicImage(source);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };

    /**
     * Reads fields positionally. Adding or reordering a field means changing writeToParcel in
     * step, or every later value shifts into the wrong field.
     */
    public TopicImage(Parcel source) {
        imgUrl = source.readString();
        width = source.readInt();
        height = source.readInt();
        litimg = source.readString();
        litWidth = source.readInt();
        litHeight = source.readInt();
    }
}
