/*
 * Holds a common response shape: a message, an error message, an int result and a boolean status.
 * It passes them through a Parcel in that order. CourseMoocSwitchResponse extends it and appends
 * its own field after these four, so the parent's layout has to stay the same for subclasses to
 * read correctly.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseBaseResponse implements Parcelable {

	private String msg;
	private String errorMsg;
	private int result;
	private boolean status;

	public int describeContents() {
		return 0;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getMsg() {
		return msg;
	}

	public int getResult() {
		return result;
	}

	public boolean isStatus() {
		return status;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msg);
		dest.writeString(errorMsg);
		dest.writeInt(result);
		// The boolean is stored as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (status ? 1 : 0));
	}

	public static final Parcelable.Creator<CourseBaseResponse> CREATOR = new Parcelable.Creator<CourseBaseResponse>() {
		public CourseBaseResponse createFromParcel(Parcel in) {
			return new CourseBaseResponse(in);
		}

		public CourseBaseResponse[] newArray(int size) {
			return new CourseBaseResponse[size];
		}
	};

	public CourseBaseResponse() {

	}

	public CourseBaseResponse(Parcel in) {
		msg = in.readString();
		errorMsg = in.readString();
		result = in.readInt();
		// Any nonzero byte counts as true, which matches the 1/0 written above.
		status = in.readByte() != 0;
	}
}
