/*
 * Carries flower counters with two id strings as a Parcelable, using the same parcel layout as
 * FriendFlowerData, so data written by either class can be read by the other's Parcel constructor.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class UserFlower implements Parcelable {
	private UserFlowerData count;
	private String uid;
	private String puid;

	public static final Parcelable.Creator<UserFlower> CREATOR = new Creator<UserFlower>() {

		@Override
		public UserFlower createFromParcel(Parcel source) {
			return new UserFlower(source);
		}

		@Override
		public UserFlower[] newArray(int size) {
			return new UserFlower[size];
		}
	};

	public UserFlower() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public UserFlowerData getCount() {
		return count;
	}

	public String getPuid() {
		return puid;
	}

	public String getUid() {
		return uid;
	}

	public void setCount(UserFlowerData count) {
		this.count = count;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nested counters are written with flags 0 whatever flags the caller passed, followed
		// by uid and then puid.
		dest.writeParcelable(count, 0);
		dest.writeString(uid);
		dest.writeString(puid);
	}

	public UserFlower(Parcel in) {
		// Reads with UserFlowerData's class loader to resolve the class name stored with the
		// nested object.
		count = in.readParcelable(UserFlowerData.class.getClassLoader());
		uid = in.readString();
		puid = in.readString();
	}

}
