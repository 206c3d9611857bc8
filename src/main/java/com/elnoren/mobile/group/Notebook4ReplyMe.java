/*
 * Parcelable record of an int id, a cid and a name, with the same layout as Notebook4AtMe and
 * stored in the order cid, id, name. Its only constructor reads from a Parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Notebook4ReplyMe implements Parcelable{


	private int id;
	private String cid;
	private String name;
	/**
	 * Reads cid, then id, then name, matching writeToParcel; changing either side alone would
	 * shift the reads.
	 */
	public Notebook4ReplyMe(Parcel in){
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
	public static final Parcelable.Creator<Notebook4ReplyMe> CREATOR = new Parcelable.Creator<Notebook4ReplyMe>() {
		@Override
		public Notebook4ReplyMe createFromParcel(Parcel in) {
			return new Notebook4ReplyMe(in);
		}

		@Override
		public Notebook4ReplyMe[] newArray(int size) {
			return new Notebook4ReplyMe[size];
		}
	};
}
