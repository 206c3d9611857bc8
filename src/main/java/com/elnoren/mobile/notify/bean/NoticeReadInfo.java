/*
 * Holds the read counts for one notice, the total and how many have read, and parcels them as
 * three ints in the order count_all, count_read, id. The writer and the Parcel constructor must
 * keep that order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  通知阅读数对应的信息
 *
 */
public class NoticeReadInfo implements Parcelable {

	private int count_all;
	private int count_read;
	private int id;

	
	public int describeContents() {
		return 0;
	}

	public NoticeReadInfo() {
		super();
	}

	public int getCount_all() {
		return count_all;
	}

	public int getCount_read() {
		return count_read;
	}

	public int getId() {
		return id;
	}

	public void setCount_all(int count_all) {
		this.count_all = count_all;
	}

	public void setCount_read(int count_read) {
		this.count_read = count_read;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * All three values are ints of the same width, so a swapped order would not fail. It would
	 * silently exchange values: count_all 30 and count_read 12 would arrive as 12 and 30.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.count_all);
		dest.writeInt(this.count_read);
		dest.writeInt(this.id);
	}

	public static final Parcelable.Creator<NoticeReadInfo> CREATOR = new Parcelable.Creator<NoticeReadInfo>() {
		public NoticeReadInfo createFromParcel(Parcel source) {
			return new NoticeReadInfo(source);
		}

		public NoticeReadInfo[] newArray(int size) {
			return new NoticeReadInfo[size];
		}
	};

	public NoticeReadInfo(Parcel in) {
		this.count_all = in.readInt();
		this.count_read = in.readInt();
		this.id = in.readInt();
	}

	
}
