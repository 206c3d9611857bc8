/*
 * Holds two integer ids, uid and puid, and moves them across a Parcel in a fixed order.
 */
package com.elnoren.mobile.login;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Parcelable and Serializable holder of uid and puid, also filled by Gson inside
 * ValidInvitationCodeResult.
 */
public class ValidateCodeParams implements Parcelable, Serializable{

	private int uid;
	private int puid;
	public int getPuid() {
		return puid;
	}
	public int getUid() {
		return uid;
	}
	public void setPuid(int puid) {
		this.puid = puid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * Reads must follow the order writeToParcel writes: uid, then puid.
	 */
	public ValidateCodeParams(Parcel in) {
		uid = in.readInt();
		puid = in.readInt();
	}

	/**
	 * Android finds this public static CREATOR field by name when unparcelling.
	 */
	public static final Creator<ValidateCodeParams> CREATOR = new Creator<ValidateCodeParams>() {
		@Override
		public ValidateCodeParams createFromParcel(Parcel in) {
			return new ValidateCodeParams(in);
		}

		@Override
		public ValidateCodeParams[] newArray(int size) {
			return new ValidateCodeParams[size];
		}
	};

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeInt(puid);
	}
}
