/*
 * Holds a string key with four int counters and parcels them as a Parcelable.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class SubFlowerData implements Parcelable {
	private String key;
	private int praiseCount;
	private int readCount;
	private int subCount;
	private int topicCount;

	public String getKey() {
		return key;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getSubCount() {
		return subCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeInt(praiseCount);
		dest.writeInt(readCount);
		dest.writeInt(subCount);
		dest.writeInt(topicCount);
	}

	/**
	 * Leaves key null and the counters at 0 until the setters fill them.
	 */
	public SubFlowerData() {
	}

	/**
	 * A null key written by writeString reads back as null.
	 */
	public SubFlowerData(Parcel in) {
		this.key = in.readString();
		this.praiseCount = in.readInt();
		this.readCount = in.readInt();
		this.subCount = in.readInt();
		this.topicCount = in.readInt();
	}

	/**
	 * Parcelable requires this static CREATOR field to rebuild instances and arrays of this type.
	 */
	public static final Creator<SubFlowerData> CREATOR = new Creator<SubFlowerData>() {

		@Override
		public SubFlowerData createFromParcel(Parcel source) {
			return new SubFlowerData(source);
		}

		@Override
		public SubFlowerData[] newArray(int size) {
			return new SubFlowerData[size];
		}
	};

}
