/*
 * Parcelable holder of two string ids and two int values, passed between Android components;
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActiveTopic implements Parcelable {
	@Override
	public int describeContents() {
		return 0;
	}

	public String getHtid() {
		return htid;
	}

	public int getSfbt() {
		return sfbt;
	}

	public int getType() {
		return type;
	}

	public String getXzid() {
		return xzid;
	}

	public void setHtid(String htid) {
		this.htid = htid;
	}

	public void setSfbt(int sfbt) {
		this.sfbt = sfbt;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setXzid(String xzid) {
		this.xzid = xzid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel stores no field names, so this order (xzid, htid, type, sfbt) must match the
		// reads in the constructor; reordering one side shifts every later value.
		dest.writeString(xzid);
		dest.writeString(htid);
		dest.writeInt(type);
		dest.writeInt(sfbt);
	}

	public static final Parcelable.Creator<ActiveTopic> CREATOR = new Creator<ActiveTopic>() {

		@Override
		public ActiveTopic createFromParcel(Parcel source) {
			return new ActiveTopic(source);
		}

		@Override
		public ActiveTopic[] newArray(int size) {
			return new ActiveTopic[size];
		}
	};

	private String xzid;
	private String htid;
	private int type;
	private int sfbt;

	public ActiveTopic() {

	}

	/**
	 * Used by CREATOR; reads exactly what writeToParcel wrote.
	 */
	public ActiveTopic(Parcel in) {
		xzid = in.readString();
		htid = in.readString();
		type = in.readInt();
		sfbt = in.readInt();
	}
}
