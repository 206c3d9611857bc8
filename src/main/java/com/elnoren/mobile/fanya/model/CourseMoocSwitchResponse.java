/*
 * Adds an int auditStatus to the base response and parcels it after the four base fields. The
 * write and the read both call the parent first, so both sides see the base fields, then
 * auditStatus.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseMoocSwitchResponse extends CourseBaseResponse {

	private int auditStatus;

	public int describeContents() {
		return 0;
	}

	public int getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(int auditStatus) {
		this.auditStatus = auditStatus;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The parent writes first so its layout comes before auditStatus. The constructor below
		// reads in the same order.
		super.writeToParcel(dest, flags);
		dest.writeInt(auditStatus);
	}
	
	/**
	 * This CREATOR hides the parent's CREATOR, so unparceling through this class gives back a
	 * CourseMoocSwitchResponse with auditStatus filled in.
	 */
	public static final Parcelable.Creator<CourseMoocSwitchResponse> CREATOR = new Parcelable.Creator<CourseMoocSwitchResponse>() {
		public CourseMoocSwitchResponse createFromParcel(Parcel source) {
			return new CourseMoocSwitchResponse(source);
		}

		public CourseMoocSwitchResponse[] newArray(int size) {
			return new CourseMoocSwitchResponse[size];
		}
	};
	
	public CourseMoocSwitchResponse(){
	
	}

	public CourseMoocSwitchResponse(Parcel in) {
		// The parent reads its four fields first, leaving the parcel at auditStatus.
		super(in);
		auditStatus = in.readInt();
	}
	
}
