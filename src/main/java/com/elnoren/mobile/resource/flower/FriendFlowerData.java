/*
 * Carries one user's flower counters plus two id strings as a Parcelable, with the counters nested
 * as their own parcelable.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendFlowerData implements Parcelable {
	private UserFlowerData count;
	private String uid;
	private String puid;

	public static final Parcelable.Creator<FriendFlowerData> CREATOR = new Creator<FriendFlowerData>() {

		@Override
		public FriendFlowerData createFromParcel(Parcel source) {
			return new FriendFlowerData(source);
		}

		@Override
		public FriendFlowerData[] newArray(int size) {
			return new FriendFlowerData[size];
		}
	};

	public FriendFlowerData() {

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
		dest.writeParcelable(count, flags);
		dest.writeString(uid);
		dest.writeString(puid);
	}

	public FriendFlowerData(Parcel in) {
		// UserFlowerData's class loader resolves the class name that writeParcelable stored; a
		// null count comes back as null.
		count = in.readParcelable(UserFlowerData.class.getClassLoader());
		uid = in.readString();
		puid = in.readString();
	}

}
