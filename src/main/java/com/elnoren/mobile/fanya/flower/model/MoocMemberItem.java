/*
 * Holds four string identifiers (fid, uid, classId, courseId) and passes them through a Parcel.
 * The strings are written and read in one fixed order, and both methods must keep that order.
 */
package com.elnoren.mobile.fanya.flower.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoocMemberItem implements Parcelable{

	private String fid;
	private String uid;
	private String classId;
	private String courseId;
	
	
	/**
	 * No values are checked here, so any field may be null. Parcel string writes carry null values
	 * through unchanged.
	 */
	public MoocMemberItem(String fid, String uid, String classId, String courseId) {
		super();
		this.fid = fid;
		this.uid = uid;
		this.classId = classId;
		this.courseId = courseId;
	}
	
	public int describeContents() {
		return 0;
	}

	public String getClassId() {
		return classId;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getFid() {
		return fid;
	}

	public String getUid() {
		return uid;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fid);
		dest.writeString(uid);
		dest.writeString(classId);
		dest.writeString(courseId);
	}
	
	public static final Parcelable.Creator<MoocMemberItem> CREATOR = new Parcelable.Creator<MoocMemberItem>() {
		public MoocMemberItem createFromParcel(Parcel in) {
			return new MoocMemberItem(in);
		}

		public MoocMemberItem[] newArray(int size) {
			return new MoocMemberItem[size];
		}
	};

	/**
	 * Fields are read in the same order writeToParcel wrote them: fid, uid, classId, courseId.
	 */
	public MoocMemberItem(Parcel in){
		fid=in.readString();
		uid=in.readString();
		classId=in.readString();
		courseId=in.readString();
		
	}
}
