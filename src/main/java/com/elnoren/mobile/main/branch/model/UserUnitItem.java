/*
 * Parcelable entry with an int fid, a name, an int showCollegeClass and a string showUserFids;
 * UserUnit's configList is made of these. All four fields are written and read in that order, so
 * both sequences must change together. The no-argument constructor leaves the numbers at 0 and the
 * strings null.
 */
package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserUnitItem implements Parcelable {

	private int fid;
	private String name;
	private int showCollegeClass;
	private String showUserFids;

	public int getFid() {
		return fid;
	}

	public String getName() {
		return name;
	}

	public int getShowCollegeClass() {
		return showCollegeClass;
	}

	public String getShowUserFids() {
		return showUserFids;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShowCollegeClass(int showCollegeClass) {
		this.showCollegeClass = showCollegeClass;
	}

	public void setShowUserFids(String showUserFids) {
		this.showUserFids = showUserFids;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.fid);
		dest.writeString(this.name);
		dest.writeInt(this.showCollegeClass);
		dest.writeString(this.showUserFids);
	}

	public UserUnitItem() {
	}

	/**
	 * Reads int, string, int, string in writeToParcel's order; CREATOR calls this constructor for
	 * every item, including each one in a UserUnit's configList.
	 */
	public UserUnitItem(Parcel in) {
		this.fid = in.readInt();
		this.name = in.readString();
		this.showCollegeClass = in.readInt();
		this.showUserFids = in.readString();
	}

	public static final Parcelable.Creator<UserUnitItem> CREATOR = new Parcelable.Creator<UserUnitItem>() {
		public UserUnitItem createFromParcel(Parcel source) {
			return new UserUnitItem(source);
		}

		public UserUnitItem[] newArray(int size) {
			return new UserUnitItem[size];
		}
	};
}
