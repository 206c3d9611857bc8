/*
 * Holds two image URLs, each with its own width and height (imgUrl with width and height, litimg
 * with litWidth and litHeight), so they can be passed between Android components as a Parcelable.
 * writeToParcel writes the six fields in one fixed order and the Parcel constructor reads them
 * back in that same order. CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupImage implements Parcelable {
    /**
     * Android finds this static field by reflection when unparcelling; createFromParcel hands the
     * parcel to the Parcel constructor below, and newArray only allocates an empty array of the
     * requested size.
     */
    public static final Parcelable.Creator<GroupImage> CREATOR = new Parcelable.Creator<GroupImage>() {
        @Override
        public GroupImage createFromParcel(Parcel source) {
            return new GroupImage(source);
        }

        @Override
        public GroupImage[] newArray(int size) {
            return new GroupImage[size];
        }
    };
    /**
     * Instances made with the no-argument constructor start with zero sizes and null URLs until
     * the setters run.
     */
    private int height;
    private String imgUrl;
    private int litHeight;
    private int litWidth;
    private String litimg;
    private int width;

    public GroupImage() {
    }

    public int describeContents() {
        // Zero tells Parcelable the object carries no file descriptors, which holds because every
        // field is a string or an int.
        return 0;
    }

    public int getHeight() {
        return this.height;
    }

    public String getImgUrl() {
        return this.imgUrl;
    }

    public int getLitHeight() {
        return this.litHeight;
    }

    public int getLitWidth() {
        return this.litWidth;
    }

    public String getLitimg() {
        return this.litimg;
    }

    public int getWidth() {
        return this.width;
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

    /**
     * Parcels carry no field names, so this order (URL, width, height, then the lit URL, width and
     * height) must match the constructor below exactly; reordering only one side would load each
     * value into the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.litimg);
        dest.writeInt(this.litWidth);
        dest.writeInt(this.litHeight);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; a string written as null comes
     * back as null.
     */
    public GroupImage(Parcel source) {
        this.imgUrl = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
        this.litimg = source.readString();
        this.litWidth = source.readInt();
        this.litHeight = source.readInt();
    }
}
