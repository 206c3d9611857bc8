/*
 * Carries the page a watermark is made for from the picking screen to the watermark screen, which
 * reads it with getParcelableExtra. The Parcel constructor and writeToParcel must handle the six
 * fields in the same order, and CREATOR connects the two.
 */
package com.elnoren.imageeditlibrary.watermark.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The document page a watermark is made for: its image, size, resource and cloud object, and
 * file type.
 */
public class WatermarkParams implements Parcelable {
    /**
     * The image of the page; WatermarkActivity downloads and shows it under the watermark.
     */
    private String imageUrl;
    private int width;
    private int height;
    /**
     * The resource and object ids go into the saved WatermarkData unchanged.
     */
    private String resId;
    private String objectId;
    private int fileType;

    public WatermarkParams() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: url, width, height, resId, objectId,
     * fileType. A field added to one method must be added at the same place in the other, or every
     * later value is read into the wrong field.
     */
    protected WatermarkParams(Parcel in) {
        imageUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        resId = in.readString();
        objectId = in.readString();
        fileType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(resId);
        dest.writeString(objectId);
        dest.writeInt(fileType);
    }

    @Override
    public int describeContents() {
        // Zero, because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Android finds this static field by its name, CREATOR, when it rebuilds the object from an
     * Intent extra; newArray serves typed arrays of it.
     */
    public static final Creator<WatermarkParams> CREATOR = new Creator<WatermarkParams>() {
        @Override
        public WatermarkParams createFromParcel(Parcel in) {
            return new WatermarkParams(in);
        }

        @Override
        public WatermarkParams[] newArray(int size) {
            return new WatermarkParams[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
