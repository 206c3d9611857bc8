/*
 * Holds four int reply limits and a view permission, passed between components as a Parcelable.
 * The Parcel constructor and readFromParcel both read timesLimit, wordsLimit, wordsMax and
 * allowViewReply in the order writeToParcel writes them. A change to one must be made in all
 * three.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplySetting implements Parcelable {
	private int timesLimit;
	private int wordsLimit;
	private int wordsMax;
	private int allowViewReply;

	/**
	 * With no no-argument constructor, instances can only come from a Parcel, here or through
	 * CREATOR.
	 */
	public ReplySetting(Parcel in) {
		timesLimit = in.readInt();
		wordsLimit = in.readInt();
		wordsMax = in.readInt();
		allowViewReply = in.readInt();
	}

	public int getAllowViewReply() {
		return allowViewReply;
	}

	public int getTimesLimit() {
		return timesLimit;
	}

	public int getWordsLimit() {
		return wordsLimit;
	}

	public int getWordsMax() {
		return wordsMax;
	}

	public void setAllowViewReply(int allowViewReply) {
		this.allowViewReply = allowViewReply;
	}

	public void setTimesLimit(int timesLimit) {
		this.timesLimit = timesLimit;
	}

	public void setWordsLimit(int wordsLimit) {
		this.wordsLimit = wordsLimit;
	}

	public void setWordsMax(int wordsMax) {
		this.wordsMax = wordsMax;
	}

	public static final Creator<ReplySetting> CREATOR = new Creator<ReplySetting>() {
		public ReplySetting createFromParcel(Parcel source) {
			return new ReplySetting(source);
		}

		public ReplySetting[] newArray(int size) {
			return new ReplySetting[size];
		}
	};

	/**
	 * Overwrites all four fields of an existing instance from the parcel, using the same sequence
	 * as the constructor.
	 */
	public void readFromParcel(Parcel source) {
		timesLimit = source.readInt();
		wordsLimit = source.readInt();
		wordsMax = source.readInt();
		allowViewReply = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Four ints in a fixed order form the whole stream, for example 3, 10, 500, 1 read back into
	 * the same four fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(timesLimit);
		dest.writeInt(wordsLimit);
		dest.writeInt(wordsMax);
		dest.writeInt(allowViewReply);
	}

}
