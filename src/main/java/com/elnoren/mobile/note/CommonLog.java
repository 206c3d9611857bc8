/*
 * Parcelable holder for a name and a mark string, built by hand through the constructors and
 * setters or rebuilt from a Parcel.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonLog implements Parcelable {
	private String mark;//系统标识
	private String name;//系统名称
	public CommonLog() {}
	public CommonLog(String name, String mark) {
		this.name = name;
		this.mark = mark;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public String getMark() {
		return mark;
	}

	public String getName() {
		return name;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, name then mark, must match the read order in the Parcel constructor.
		// Swapping either side would exchange the two fields after unparcelling.
		dest.writeString(name);
		dest.writeString(mark);
	}

	public CommonLog(Parcel in) {
		this.name = in.readString();
		this.mark = in.readString();
	}

	/**
	 * Used by Parcel and by CommonLogList's createTypedArrayList to rebuild instances.
	 */
	public static final Parcelable.Creator<CommonLog> CREATOR = new Parcelable.Creator<CommonLog>() {
		@Override
		public CommonLog createFromParcel(Parcel source) {
			return new CommonLog(source);
		}

		@Override
		public CommonLog[] newArray(int size) {
			return new CommonLog[size];
		}
	};

}
