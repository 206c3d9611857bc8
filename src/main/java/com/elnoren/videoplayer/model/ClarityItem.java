/*
 * Holds one quality option for a video and passes it between Android components as a Parcelable.
 * The option has a display label, a playback URL and a type string. A Parcel stores values by
 * position, so the order in writeToParcel and the order in the Parcel constructor must match field
 * for field.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClarityItem implements Parcelable {


    /**
     * These are the intended values for the type field, but nothing in this class checks that type
     * holds one of them.
     */
    public static final String SD = "SD";//标准
    public static final String MD = "MD";//细腻
    public static final String HD = "HD";//高清
    public static final String CD = "CD";//原画

    private String clarityString;
    private String type;
    private String url;
    /**
     * The arguments come in the order label, url, type, which differs from the order the fields
     * are declared in.
     */
    public ClarityItem(String clarityString,
                       String url, String type) {
        super();
        this.clarityString = clarityString;
        this.url = url;
        this.type = type;
    }

    public ClarityItem() {
        super();

    }

    public String getClarityString() {
        return clarityString;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setClarityString(String clarityString) {
        this.clarityString = clarityString;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is label, url, type, and the Parcel constructor reads them back the same way;
        // changing one side alone would swap values on read.
        dest.writeString(this.clarityString);
        dest.writeString(this.url);
        dest.writeString(this.type);
    }

    public ClarityItem(Parcel in) {
        this.clarityString = in.readString();
        this.url = in.readString();
        this.type = in.readString();
    }

    /**
     * Parcel readers such as createTypedArrayList in VideoAddress use this to rebuild items.
     */
    public static final Parcelable.Creator<ClarityItem> CREATOR = new Parcelable.Creator<ClarityItem>() {
        @Override
        public ClarityItem createFromParcel(Parcel source) {
            return new ClarityItem(source);
        }

        @Override
        public ClarityItem[] newArray(int size) {
            return new ClarityItem[size];
        }
    };
}
