/*
 * Parcelable text of an alert dialog: its title, message and the captions of its cancel and OK
 * buttons. Any of the four strings may be null, and they are written and read back in one fixed
 * order.
 */
package com.elnoren.mobile.push.po;

import android.os.Parcel;
import android.os.Parcelable;

public class AppAlertInfo implements Parcelable{
	private String title;
	private String msg;
	private String cancelTitle;
	private String okTitle;
	public static final Creator<AppAlertInfo> CREATOR = new Creator<AppAlertInfo>() {
		@Override
		public AppAlertInfo createFromParcel(Parcel source) {
			return new AppAlertInfo(source);
		}

		@Override
		public AppAlertInfo[] newArray(int size) {
			return new AppAlertInfo[size];
		}
	};

	public AppAlertInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCancelTitle() {
		return cancelTitle;
	}

	public String getMsg() {
		return msg;
	}

	public String getOkTitle() {
		return okTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setCancelTitle(String cancelTitle) {
		this.cancelTitle = cancelTitle;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOkTitle(String okTitle) {
		this.okTitle = okTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order title, msg, cancelTitle, okTitle must match the Parcel constructor exactly;
		// because all four are strings, a mismatch would raise no error but would silently swap
		// the texts, for example showing the message as the title.
		dest.writeString(this.title);
		dest.writeString(this.msg);
		dest.writeString(this.cancelTitle);
		dest.writeString(this.okTitle);
	}

	public AppAlertInfo(Parcel in) {
		this.title = in.readString();
		this.msg = in.readString();
		this.cancelTitle = in.readString();
		this.okTitle = in.readString();
	}
}
