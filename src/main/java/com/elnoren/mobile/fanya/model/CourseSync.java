/*
 * Holds an int status and an invite code string and passes them through a Parcel, status first and
 * then the code.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseSync implements Parcelable {

	private int status;
	private String inviteCode;


    /**
     * This is the only constructor, so the class can only be built from a Parcel, through CREATOR
     * or by calling it directly.
     */
    public CourseSync(Parcel in) {
        status = in.readInt();
        inviteCode = in.readString();
    }

    public int describeContents() {
		return 0;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public int getStatus() {
		return status;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * The write order must match the constructor above: int, then string.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status);
		dest.writeString(inviteCode);
	}
	
	public static final Parcelable.Creator<CourseSync> CREATOR = new Parcelable.Creator<CourseSync>() {
		public CourseSync createFromParcel(Parcel in) {
			return new CourseSync(in);
		}

		public CourseSync[] newArray(int size) {
			return new CourseSync[size];
		}
	};

}
