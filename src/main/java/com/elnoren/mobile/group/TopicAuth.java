/*
 * Wraps a single UserAuth so it can be parcelled on its own; in this class it is built only from a
 * Parcel, reading back the one value that writeToParcel wrote.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicAuth implements Parcelable {
	
	private UserAuth userAuth;

	public TopicAuth(Parcel in) {
		userAuth = in.readParcelable(UserAuth.class.getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public UserAuth getUserAuth() {
		return userAuth;
	}

	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(userAuth, flags);
	}

	public static final Parcelable.Creator<TopicAuth> CREATOR = new Parcelable.Creator<TopicAuth>() {
		public TopicAuth createFromParcel(Parcel in) {
			return new TopicAuth(in);
		}

		public TopicAuth[] newArray(int size) {
			return new TopicAuth[size];
		}
	};
	
}
