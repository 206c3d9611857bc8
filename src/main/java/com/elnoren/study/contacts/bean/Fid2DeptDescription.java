/*
 * Pairs a fid string with a department description and moves both through an Android Parcel.
 * writeToParcel writes fid and then deptDescription, and the Parcel constructor that CREATOR calls
 * reads them back in that same order, so the two must change together.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Fid2DeptDescription implements Parcelable {

	private String fid;
	private String deptDescription;
	
	public Fid2DeptDescription(){}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	public String getDeptDescription() {
		return deptDescription;
	}
	public String getFid() {
		return fid;
	}
	public void setDeptDescription(String deptDescription) {
		this.deptDescription = deptDescription;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fid);
		dest.writeString(deptDescription);
	}
	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public Fid2DeptDescription(Parcel in){
		fid = in.readString();
		deptDescription = in.readString();
	}
	public static final Parcelable.Creator<Fid2DeptDescription> CREATOR = new Parcelable.Creator<Fid2DeptDescription>(){
		@Override
		public Fid2DeptDescription createFromParcel(Parcel in) {
			return new Fid2DeptDescription(in);
		}
		@Override
		public Fid2DeptDescription[] newArray(int size) {
			return new Fid2DeptDescription[size];
		}
	};

}
