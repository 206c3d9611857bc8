/*
 * Carries a person's department placement as a Parcelable: string user and unit ids, int
 * department ids and a path string. Six fields travel through the Parcel in the order uid, deptid,
 * fid, rootDeptid, ppath, unitFid. writeToParcel, the Parcel constructor and readFromParcel all
 * depend on that one order.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonsDeptsInfo implements Parcelable {
	private String uid;
	private String puid;
	private String unitFid;
	private int deptid;
	private int fid;
	private int rootDeptid;
	private String ppath;

	public PersonsDeptsInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getDeptid() {
		return deptid;
	}

	public int getFid() {
		return fid;
	}

	public String getPpath() {
		return ppath;
	}

	public String getPuid() {
		return puid;
	}

	public int getRootDeptid() {
		return rootDeptid;
	}

	public String getUid() {
		return uid;
	}

	public String getUnitFid() {
		return unitFid;
	}

	/**
	 * Refills an existing instance in place, reading the same sequence the Parcel constructor
	 * reads. The Parcel must be positioned at the start of data that writeToParcel produced, or
	 * every field lands in the wrong slot.
	 */
	public void readFromParcel(Parcel source) {
		uid = source.readString();
		deptid = source.readInt();
		fid = source.readInt();
		rootDeptid = source.readInt();
		ppath = source.readString();
		unitFid = source.readString();
	}

	public void setDeptid(int deptid) {
		this.deptid = deptid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public void setPpath(String pPpath) {
		ppath = pPpath;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public void setRootDeptid(int rootDeptid) {
		this.rootDeptid = rootDeptid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUnitFid(String unitFid) {
		this.unitFid = unitFid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order must be mirrored in both the Parcel constructor and
		// readFromParcel, or later reads pick up the wrong bytes.
		dest.writeString(uid);
		dest.writeInt(deptid);
		dest.writeInt(fid);
		dest.writeInt(rootDeptid);
		dest.writeString(ppath);
		dest.writeString(unitFid);
	}

	public PersonsDeptsInfo(Parcel in) {
		this.uid = in.readString();
		this.deptid = in.readInt();
		this.fid = in.readInt();
		this.rootDeptid = in.readInt();
		this.ppath = in.readString();
		this.unitFid = in.readString();
	}

	public static final Parcelable.Creator<PersonsDeptsInfo> CREATOR = new Parcelable.Creator<PersonsDeptsInfo>() {
		public PersonsDeptsInfo createFromParcel(Parcel source) {
			return new PersonsDeptsInfo(source);
		}

		public PersonsDeptsInfo[] newArray(int size) {
			return new PersonsDeptsInfo[size];
		}
	};
}
