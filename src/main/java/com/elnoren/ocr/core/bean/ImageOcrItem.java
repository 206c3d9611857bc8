/*
 * Represents one recognized text fragment: its text, the polygon string from the response, and a
 * Rect computed from that polygon. All three fields are parcelled and read back in the same order.
 */
package com.elnoren.ocr.core.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageOcrItem implements Parcelable {

    private String polygon;
    private String text;
    /**
     * location is set by OcrClient.parseResult from polygon and stays null when polygon is blank
     * or no points could be parsed.
     */
    private Rect location;

    public ImageOcrItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Rect getLocation() {
        return location;
    }

    public String getPolygon() {
        return polygon;
    }

    public String getText() {
        return text;
    }

    public void setLocation(Rect location) {
        this.location = location;
    }

    public void setPolygon(String polygon) {
        this.polygon = polygon;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.polygon);
        dest.writeString(this.text);
        // Rect is itself Parcelable, so it is written with its class name; a null location is
        // written and read back as null.
        dest.writeParcelable(this.location, flags);
    }

    public ImageOcrItem(Parcel in) {
        this.polygon = in.readString();
        this.text = in.readString();
        // The class loader of Rect lets readParcelable find the framework class when the item is
        // rebuilt.
        this.location = in.readParcelable(Rect.class.getClassLoader());
    }

    public static final Parcelable.Creator<ImageOcrItem> CREATOR = new Parcelable.Creator<ImageOcrItem>() {
        @Override
        public ImageOcrItem createFromParcel(Parcel source) {
            return new ImageOcrItem(source);
        }

        @Override
        public ImageOcrItem[] newArray(int size) {
            return new ImageOcrItem[size];
        }
    };
}
