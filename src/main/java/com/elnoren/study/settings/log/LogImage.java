/*
 * Parcelable item for the log image grid: a Uri plus an int type that holds an IMAGE_TYPE ordinal,
 * which the adapter compares against.
 */
package com.elnoren.study.settings.log;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class LogImage implements Parcelable {
	public enum IMAGE_TYPE{
		TYPE_IMAGE,
		TYPE_VIDEO,
		TYPE_ADD;
	}
	/**
	 * Stores IMAGE_TYPE.ordinal(), so reordering the enum constants changes what stored values
	 * mean.
	 */
	private int imageType;
	private Uri imageUri;

	public LogImage() {
	}

	@Override
	public int describeContents() {
		return 0;
	}
	public int getImageType() {
		return imageType;
	}
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	public Uri getImageUri() {
		return imageUri;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order, Uri then int, must match the read order in the Parcel constructor.
		out.writeParcelable(imageUri, flags);
		out.writeInt(imageType);
	}
	
    public static final Creator<LogImage> CREATOR = new Creator<LogImage>() {
        public LogImage createFromParcel(Parcel in) {
            return new LogImage(in);
        }

        public LogImage[] newArray(int size) {
            return new LogImage[size];
        }
    };

    public LogImage(Parcel in) {
    	imageUri = in.readParcelable(Uri.class.getClassLoader());
    	imageType = in.readInt();
    }
}
