/*
 * Parcelable bundle of three lists: integer fids, Unit details and UserUnitItem configuration
 * entries. Only configList and fidDetailList are parcelled, config first, each rebuilt through its
 * element type's CREATOR. fidList is not written, so it is null after unparceling.
 */
package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UserUnit implements Parcelable {

	private List<Integer> fidList;
	private List<Unit> fidDetailList;
	private List<UserUnitItem> configList;

	public List<UserUnitItem> getConfigList() {
		return configList;
	}

	public List<Unit> getFidDetailList() {
		return fidDetailList;
	}

	public List<Integer> getFidList() {
		return fidList;
	}

	public void setConfigList(List<UserUnitItem> configList) {
		this.configList = configList;
	}

	public void setFidDetailList(List<Unit> list) {
		this.fidDetailList = list;
	}

	public void setFidList(List<Integer> list) {
		this.fidList = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeTypedList records a null list as a marker, and createTypedArrayList turns that
		// marker back into null rather than an empty list.
		dest.writeTypedList(this.configList);
		dest.writeTypedList(this.fidDetailList);
	}

	public UserUnit() {
	}

	/**
	 * Must mirror writeToParcel's order: configList first, then fidDetailList.
	 */
	public UserUnit(Parcel in) {
		this.configList = in.createTypedArrayList(UserUnitItem.CREATOR);
		this.fidDetailList = in.createTypedArrayList(Unit.CREATOR);
	}

	public static final Parcelable.Creator<UserUnit> CREATOR = new Parcelable.Creator<UserUnit>() {
		public UserUnit createFromParcel(Parcel source) {
			return new UserUnit(source);
		}

		public UserUnit[] newArray(int size) {
			return new UserUnit[size];
		}
	};
}
