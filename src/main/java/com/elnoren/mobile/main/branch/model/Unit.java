package com.elnoren.mobile.main.branch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One unit (school) of a user's unit details: its fid and school name. Parcel order is fid,
 * schoolname.
 */
public class Unit implements Parcelable {

	private int fid;
	private String schoolname;

	public static final Creator<Unit> CREATOR = new Creator<Unit>() {
		@Override
		public Unit createFromParcel(Parcel source) {
			return new Unit(source);
		}

		@Override
		public Unit[] newArray(int size) {
			return new Unit[size];
		}
	};

	public Unit() {
	}

	public Unit(Parcel in) {
		fid = in.readInt();
		schoolname = in.readString();
	}

	public int getFid() {
		return fid;
	}

	public String getSchoolname() {
		return schoolname;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fid);
		dest.writeString(schoolname);
	}
}
