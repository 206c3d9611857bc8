/*
 * Carries one discussion image's identifiers, URL, byte size, pixel dimensions, local Uri and
 * selection type, and moves it between Android components as a Parcel. writeToParcel flattens the
 * eight fields in a fixed order. The Parcel constructor, reached through CREATOR, reads them back
 * in that same order, so the two must be changed together.
 */
package com.elnoren.mobile.course.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DiscussImage implements Parcelable {
    private String objectid;//原图ID
    private String imageUrl;
    private int size;
    private int width;
    private int height;
    private String resid;//缩图ID
    /**
     * Parceled as a nested Parcelable, so it may be null and comes back null after a round trip.
     */
    private Uri uri;
    private int selectType;

    public DiscussImage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeight() {
        return height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getObjectid() {
        return objectid;
    }

    public String getResid() {
        return resid;
    }

    public int getSelectType() {
        return selectType;
    }

    public int getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: objectid, imageUrl, size, width, height, resid,
        // uri, selectType. A new field must be appended here and read at the same position in the
        // Parcel constructor, or every later value is read shifted.
        dest.writeString(this.objectid);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.resid);
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.selectType);
    }

    public DiscussImage(Parcel in) {
        this.objectid = in.readString();
        this.imageUrl = in.readString();
        this.size = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.resid = in.readString();
        // Uri's class loader lets the Parcel rebuild the concrete Uri subclass that
        // writeParcelable recorded by name.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.selectType = in.readInt();
    }

    public static final Creator<DiscussImage> CREATOR = new Creator<DiscussImage>() {
        @Override
        public DiscussImage createFromParcel(Parcel source) {
            return new DiscussImage(source);
        }

        @Override
        public DiscussImage[] newArray(int size) {
            return new DiscussImage[size];
        }
    };
}
