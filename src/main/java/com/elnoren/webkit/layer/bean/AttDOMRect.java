/*
 * Holds an attachment placeholder's position and size and carries it across a Parcel. The position
 * is kept as floats and the size as ints. writeToParcel and the Parcel constructor must keep the
 * same field order, because a Parcel stores no names.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where an attachment's placeholder sits in the web page: the page's DOMRect (x, y, width,
 * height), in dp as the page reports it or in px once converted (AttDomParser.toPixelRect).
 */
public class AttDOMRect implements Parcelable {
    /**
     * x and y are floats because a DOMRect's coordinates can be fractional, while width and height
     * here are whole numbers.
     */
    private float x;
    private float y;
    private int width;
    private int height;

    public AttDOMRect() {
    }

    public AttDOMRect(float x, float y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads back in writeToParcel's order: two floats, then two ints. Swapping one side without
     * the other mixes up the values.
     */
    protected AttDOMRect(Parcel in) {
        x = in.readFloat();
        y = in.readFloat();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<AttDOMRect> CREATOR = new Creator<AttDOMRect>() {
        @Override
        public AttDOMRect createFromParcel(Parcel in) {
            return new AttDOMRect(in);
        }

        @Override
        public AttDOMRect[] newArray(int size) {
            return new AttDOMRect[size];
        }
    };

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
