/*
 * Holds an image's id and URL and passes them between components as a Parcelable.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class OpenImage implements Parcelable {
    private String url ;
    private String id;

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public OpenImage() {
    }

    /**
     * The id is read before the url because writeToParcel writes the id first, even though the
     * fields are declared url first. The Parcel order, not the declaration order, is what must
     * match.
     */
    public OpenImage(Parcel in) {
        id = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
    }

    public static final Creator<OpenImage> CREATOR = new Creator<OpenImage>() {
        @Override
        public OpenImage createFromParcel(Parcel in) {
            return new OpenImage(in);
        }

        @Override
        public OpenImage[] newArray(int size) {
            return new OpenImage[size];
        }
    };
}
