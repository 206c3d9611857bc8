/*
 * Wraps a single fans string and passes it through an Android Parcel. writeToParcel writes fans,
 * and the Parcel constructor that CREATOR calls reads it back.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResponseCareUserBean implements Parcelable {

	private String fans;

	/**
	 * This is the only constructor, so every instance comes from a Parcel.
	 */
	public ResponseCareUserBean(Parcel in) {
		this.fans = in.readString();
	}

	public String getFans() {
		return fans;
	}

	public void setFans(String fans) {
		this.fans = fans;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.fans);
	}

	public static final Parcelable.Creator<ResponseCareUserBean> CREATOR = new Parcelable.Creator<ResponseCareUserBean>() {
		@Override
		public ResponseCareUserBean createFromParcel(Parcel source) {
			return new ResponseCareUserBean(source);
		}

		@Override
		public ResponseCareUserBean[] newArray(int size) {
			return new ResponseCareUserBean[size];
		}
	};
}
