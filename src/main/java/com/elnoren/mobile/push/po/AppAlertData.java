/*
 * Parcelable target of a pushed alert, holding an id, a URL and a toolbar type that are copied
 * field by field to and from a Parcel.
 */
package com.elnoren.mobile.push.po;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAlertData implements Parcelable	{
	private String id;
	private String url;
	private int toolbarType;
	public static final Creator<AppAlertData> CREATOR = new Creator<AppAlertData>() {
		@Override
		public AppAlertData createFromParcel(Parcel source) {
			return new AppAlertData(source);
		}

		@Override
		public AppAlertData[] newArray(int size) {
			return new AppAlertData[size];
		}
	};

	public AppAlertData() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getId() {
		return id;
	}

	public int getToolbarType() {
		return toolbarType;
	}

	public String getUrl() {
		return url;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setToolbarType(int toolbarType) {
		this.toolbarType = toolbarType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The two strings go first and the int last; the Parcel constructor reads in the same
		// order, so a new field has to be added to both in step.
		dest.writeString(this.id);
		dest.writeString(this.url);
		dest.writeInt(this.toolbarType);
	}

	public AppAlertData(Parcel in) {
		// A null id or url survives the round trip, because readString returns null where
		// writeString wrote null.
		this.id = in.readString();
		this.url = in.readString();
		this.toolbarType = in.readInt();
	}


}
