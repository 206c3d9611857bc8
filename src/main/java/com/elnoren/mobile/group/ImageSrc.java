/*
 * Describes an image by URL, resource id or in-memory Bitmap, and can be passed through a Parcel.
 * The fields are written as string, int, then a nested Parcelable, and the Parcel constructor
 * reads them back in that order.
 */
package com.elnoren.mobile.group;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ImageSrc  implements Parcelable {
    private String url;
    private int resouceId;
    private Bitmap image;
    public ImageSrc() {
    }

    public int describeContents() {
        return 0;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getResouceId() {
        return resouceId;
    }

    public String getUrl() {
        return url;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.resouceId);
        // The Bitmap is written as a nested Parcelable using the same flags, so the whole bitmap
        // travels inside the parcel.
        dest.writeParcelable(this.image,flags);
    }

    public static final Parcelable.Creator<ImageSrc> CREATOR = new Parcelable.Creator<ImageSrc>() {
        public ImageSrc createFromParcel(Parcel in) {
            return new ImageSrc(in);
        }

        public ImageSrc[] newArray(int size) {
            return new ImageSrc[size];
        }
    };

    public ImageSrc(Parcel source) {
        this.url = source.readString();
        this.resouceId =  source.readInt();
        // Bitmap's class loader is supplied so that the nested Bitmap written by writeParcelable
        // can be rebuilt.
        this.image =  source.readParcelable(Bitmap.class.getClassLoader());
    }
}
