/*
 * Holds a course's location data: a plain location string, an online location with an associated
 * note id, a meeting code and an int update type. It passes all five through a Parcel. The four
 * strings are written first and the int last, and the Parcel constructor reads them back in that
 * same order.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseLocation implements Parcelable{

	private String location;
	/**
	 * 在线上课地址
	 */
	private String onlineLocation;
	/**
	 * This note id is stored and parceled next to onlineLocation. Nothing in this class links the
	 * two values.
	 */
	private String onlineLocationNoteCid;
	private String meetCode;
	private int updateLocationType;
	
	public int describeContents() {
		return 0;
	}

	public String getLocation() {
		return location;
	}

	public String getMeetCode() {
		return meetCode;
	}

	public String getOnlineLocation() {
		return onlineLocation;
	}

	public String getOnlineLocationNoteCid() {
		return onlineLocationNoteCid;
	}
	
	public int getUpdateLocationType() {
		return updateLocationType;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMeetCode(String meetCode) {
		this.meetCode = meetCode;
	}

	public void setOnlineLocation(String onlineLocation) {
		this.onlineLocation = onlineLocation;
	}

	public void setOnlineLocationNoteCid(String onlineLocationNoteCid) {
		this.onlineLocationNoteCid = onlineLocationNoteCid;
	}

	public void setUpdateLocationType(int updateLocationType) {
		this.updateLocationType = updateLocationType;
	}

	/**
	 * The order is location, onlineLocation, onlineLocationNoteCid, meetCode, updateLocationType;
	 * the reader must follow it.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(location);
		dest.writeString(onlineLocation);
		dest.writeString(onlineLocationNoteCid);
		dest.writeString(meetCode);
		dest.writeInt(updateLocationType);
	}
	
	public static final Parcelable.Creator<CourseLocation> CREATOR = new Parcelable.Creator<CourseLocation>() {
		public CourseLocation createFromParcel(Parcel in) {
			return new CourseLocation(in);
		}

		public CourseLocation[] newArray(int size) {
			return new CourseLocation[size];
		}
	};

	public CourseLocation(){

	}

	/**
	 * Reads match writeToParcel position by position.
	 */
	public CourseLocation(Parcel in){
		location = in.readString();
		onlineLocation = in.readString();
		onlineLocationNoteCid = in.readString();
		meetCode = in.readString();
		updateLocationType = in.readInt();
	}
}
