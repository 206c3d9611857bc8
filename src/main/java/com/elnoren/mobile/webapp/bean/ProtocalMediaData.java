/*
 * Parcelable holder for a media item's id, path, info URL, title and duration. Its only
 * constructor reads from a Parcel, and setters can change the fields afterwards.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ProtocalMediaData implements Parcelable {
	
	private String mediaId;
	private String mediaPath;
	private String mediaInfoUrl;
	private int duration;
	private String mediaTitle;
	
	/**
	 * Reads title before duration, matching writeToParcel rather than the field declaration order,
	 * so both methods must change together.
	 */
	public ProtocalMediaData(Parcel source) {
		mediaId = source.readString();
		mediaPath = source.readString();
		mediaInfoUrl = source.readString();
		mediaTitle = source.readString();
		duration = source.readInt();
    }

	public int describeContents() {
        return 0;
    }

	public int getDuration() {
		return duration;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getMediaInfoUrl() {
		return mediaInfoUrl;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setMediaInfoUrl(String mediaInfoUrl) {
		this.mediaInfoUrl = mediaInfoUrl;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	/**
	 * The order is mediaId, mediaPath, mediaInfoUrl, mediaTitle, then duration as an int. The
	 * Parcel constructor depends on this exact sequence.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mediaId);
		dest.writeString(mediaPath);
		dest.writeString(mediaInfoUrl);
		dest.writeString(mediaTitle);
		dest.writeInt(duration);
    }

	/**
	 * Lets the framework recreate single items and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ProtocalMediaData> CREATOR =
			new Parcelable.Creator<ProtocalMediaData>() {
		public ProtocalMediaData createFromParcel(Parcel source) {
            return new ProtocalMediaData(source);
        }

		public ProtocalMediaData[] newArray(int size) {
            return new ProtocalMediaData[size];
        }
    };

}
