/*
 * Extends TopicImage with one extra int, which it parcels after everything the parent writes.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class CommenImage extends TopicImage{
	private int getOriginSize;

	public int getGetOriginSize() {
		return getOriginSize;
	}

	public void setGetOriginSize(int getOriginSize) {
		this.getOriginSize = getOriginSize;
	}
	
	public CommenImage() {
		
	}

	/**
	 * Declares its own CREATOR so that parcels of this class are rebuilt through the constructor
	 * that also reads getOriginSize.
	 */
	public static final Parcelable.Creator<CommenImage> CREATOR = new Parcelable.Creator<CommenImage>() {
		@Override
		public CommenImage createFromParcel(Parcel source) {
			return new CommenImage(source);
		}

		@Override
		public CommenImage[] newArray(int size) {
			return new CommenImage[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first and the int goes last, matching the constructor, where super(in)
		// consumes the parent's part before getOriginSize is read.
		super.writeToParcel(dest, flags);
		dest.writeInt(getOriginSize);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@SuppressWarnings("rawtypes")
	public CommenImage(Parcel in) {
		super(in);
		getOriginSize = in.readInt();
	}
}
