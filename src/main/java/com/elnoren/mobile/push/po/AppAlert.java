/*
 * Parcelable holder for an alert pushed to the app: the dialog text in AppAlertInfo, the target in
 * AppAlertData, and an int type; CREATOR and the Parcel constructor rebuild it from what
 * writeToParcel wrote.
 */
package com.elnoren.mobile.push.po;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAlert implements Parcelable{
	private AppAlertInfo alert;
	private AppAlertData data;
	private int type;

	public static final Creator<AppAlert> CREATOR = new Creator<AppAlert>() {
		@Override
		public AppAlert createFromParcel(Parcel source) {
			return new AppAlert(source);
		}

		@Override
		public AppAlert[] newArray(int size) {
			return new AppAlert[size];
		}
	};

	public AppAlert() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public AppAlertInfo getAlert() {
		return alert;
	}

	public AppAlertData getData() {
		return data;
	}

	public int getType() {
		return type;
	}

	public void setAlert(AppAlertInfo alert) {
		this.alert = alert;
	}

	public void setData(AppAlertData data) {
		this.data = data;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order alert, data, type must match the Parcel constructor; a null alert or data is
		// written as null and read back as null.
		dest.writeParcelable(this.alert, flags);
		dest.writeParcelable(this.data, flags);
		dest.writeInt(this.type);
	}

	public AppAlert(Parcel in) {
		// Each nested object is read with its own class's loader so the Parcel can find that
		// class's CREATOR.
		this.alert = in.readParcelable(AppAlertInfo.class.getClassLoader());
		this.data = in.readParcelable(AppAlertData.class.getClassLoader());
		this.type = in.readInt();
	}

}
