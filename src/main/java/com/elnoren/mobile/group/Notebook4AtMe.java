/*
 * Parcelable record of an int id, a cid and a name, stored in the order cid, id, name. Its only
 * constructor takes a Parcel, so instances come from CREATOR or from that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Notebook4AtMe implements Parcelable{
	private int id;
	private String cid;
	private String name;
	/**
	 * Reads cid, id, name in that order, matching writeToParcel rather than the order the fields
	 * are declared (id first).
	 */
	public Notebook4AtMe(Parcel in){
		cid = in.readString();
		id = in.readInt();
		name = in.readString();
	}
	public String getCid() {
		return cid;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cid);
		dest.writeInt(id);
		dest.writeString(name);
	}
	
	/**
	 * Used by Android to rebuild instances from a Parcel through the constructor above.
	 */
	public static final Parcelable.Creator<Notebook4AtMe> CREATOR = new Parcelable.Creator<Notebook4AtMe>() {
		@Override
		public Notebook4AtMe createFromParcel(Parcel in) {
			return new Notebook4AtMe(in);
		}

		@Override
		public Notebook4AtMe[] newArray(int size) {
			return new Notebook4AtMe[size];
		}
	};
}
