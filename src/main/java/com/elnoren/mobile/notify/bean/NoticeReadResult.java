/*
 * Wraps the read count returned after a notice is read and parcels it as a single int.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 通知阅读后响应返回的对象
 *
 */
public class NoticeReadResult implements Parcelable {
	
	private int count_read;//阅读数


	public int describeContents() {
		return 0;
	}

	public NoticeReadResult() {
		super();
	}
	
	public int getCount_read() {
		return count_read;
	}
	public void setCount_read(int count_read) {
		this.count_read = count_read;
	}

	/**
	 * This is the only value in the parcel. Adding a field means appending a write here and a
	 * matching read at the same position in the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count_read);
	}

	public static final Parcelable.Creator<NoticeReadResult> CREATOR = new Parcelable.Creator<NoticeReadResult>() {
		public NoticeReadResult createFromParcel(Parcel source) {
			return new NoticeReadResult(source);
		}

		public NoticeReadResult[] newArray(int size) {
			return new NoticeReadResult[size];
		}
	};

	public NoticeReadResult(Parcel in) {
		this.count_read = in.readInt();
	}

}
