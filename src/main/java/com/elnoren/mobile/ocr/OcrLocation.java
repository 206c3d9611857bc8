/*
 * Carries a recognised fragment's box as left, top, width and height, and writes it to and reads
 * it from a Parcel so it can travel in an Intent or Bundle.
 */
package com.elnoren.mobile.ocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a recognised text fragment lies in the image (pixels, origin top left).
 */
public class OcrLocation implements Parcelable {
    private int left;
    private int top;
    private int width;
    private int height;

    public OcrLocation() {
    }

    /**
     * Reads the four ints in exactly the order writeToParcel writes them; a change to one order
     * must be made to the other, or the values shift into the wrong fields.
     */
    protected OcrLocation(Parcel in) {
        left = in.readInt();
        top = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the platform to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<OcrLocation> CREATOR = new Creator<OcrLocation>() {
        @Override
        public OcrLocation createFromParcel(Parcel in) {
            return new OcrLocation(in);
        }

        @Override
        public OcrLocation[] newArray(int size) {
            return new OcrLocation[size];
        }
    };
}
