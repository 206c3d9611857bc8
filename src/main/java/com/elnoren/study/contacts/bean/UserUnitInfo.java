/*
 * Describes one unit with an int fid, a name, an int showCollegeClass, three more strings and
 * update and insert times, and moves them through an Android Parcel. writeToParcel writes these
 * eight values in a fixed order. The Parcel constructor used by CREATOR and readFromParcel both
 * read them back in that order, so all three must change together. readFromParcel refills an
 * existing object, while the constructor creates a new one.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserUnitInfo implements Parcelable{
	
	private int fid;
	private String name;
	private int showCollegeClass;
	private String showUserFids;
	private String deptUserInfo;
	private String fidUserInfo;
	private long updateTime;
	private long insertTime;
	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}
	
	public String getDeptUserInfo() {
		return deptUserInfo;
	}
	public int getFid() {
		return fid;
	}
	public String getFidUserInfo() {
		return fidUserInfo;
	}
	public long getInsertTime() {
		return insertTime;
	}
	public String getName() {
		return name;
	}
	
	public int getShowCollegeClass() {
		return showCollegeClass;
	}
	public String getShowUserFids() {
		return showUserFids;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * Overwrites every field of this object from the Parcel, in the same order as the Parcel
	 * constructor.
	 */
	public void readFromParcel(Parcel source) {
		fid = source.readInt();
		name = source.readString();
		showCollegeClass = source.readInt();
		showUserFids = source.readString();
		deptUserInfo = source.readString();
		fidUserInfo = source.readString();
		updateTime = source.readLong();
		insertTime = source.readLong();
	}
	
	public void setDeptUserInfo(String deptUserInfo) {
		this.deptUserInfo = deptUserInfo;
	}
	public void setFid(int fid) {
		this.fid = fid;
	}
	public void setFidUserInfo(String fidUserInfo) {
		this.fidUserInfo = fidUserInfo;
	}
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setShowCollegeClass(int showCollegeClass) {
		this.showCollegeClass = showCollegeClass;
	}
	public void setShowUserFids(String showUserFids) {
		this.showUserFids = showUserFids;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	public UserUnitInfo(){}
	
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fid);
		dest.writeString(name);
		dest.writeInt(showCollegeClass);
		dest.writeString(showUserFids);
		dest.writeString(deptUserInfo);
		dest.writeString(fidUserInfo);
		// Both times are written as longs, so they must be read with readLong; reading one with
		// readInt would misalign everything after it.
		dest.writeLong(updateTime);
		dest.writeLong(insertTime);
	}
	public UserUnitInfo(Parcel in){
		fid = in.readInt();
		name = in.readString();
		showCollegeClass = in.readInt();
		showUserFids = in.readString();
		deptUserInfo = in.readString();
		fidUserInfo = in.readString();
		updateTime = in.readLong();
		insertTime = in.readLong();
	}
	
	public static final Parcelable.Creator<UserUnitInfo> CREATOR = new Parcelable.Creator<UserUnitInfo>() {

		public UserUnitInfo createFromParcel(Parcel source) {
			return new UserUnitInfo(source);
		}

		public UserUnitInfo[] newArray(int size) {
			return new UserUnitInfo[size];
		}
	};
}
