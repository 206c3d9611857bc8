/*
 * Holds one group record (an int id, a name, a count, insert and update times and an order value)
 * and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the six fields in the same sequence, because a Parcel is read by
 * position and carries no field names.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonGroup implements Parcelable {
	private int id;
	private String name;
	private int cnt;
	private long inserttime;
	private long updatetime;
	private int norder;

	public PersonGroup() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getCnt() {
		return cnt;
	}

	public int getId() {
		return id;
	}

	public long getInserttime() {
		return inserttime;
	}

	public String getName() {
		return name;
	}

	public int getNorder() {
		return norder;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setCnt(int cnt) {
		this.cnt = cnt;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNorder(int norder) {
		this.norder = norder;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is int, String, int, long, long, int. The Parcel constructor below reads
		// exactly that sequence, so adding or moving a field needs the same change in both places.
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeInt(cnt);
		dest.writeLong(inserttime);
		dest.writeLong(updatetime);
		dest.writeInt(norder);
	}

	public PersonGroup(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.cnt = in.readInt();
		this.inserttime = in.readLong();
		this.updatetime = in.readLong();
		this.norder = in.readInt();
	}

	/**
	 * The framework looks up this static field by name to rebuild instances. newArray only
	 * allocates an empty typed array.
	 */
	public static final Parcelable.Creator<PersonGroup> CREATOR = new Parcelable.Creator<PersonGroup>() {
		public PersonGroup createFromParcel(Parcel source) {
			return new PersonGroup(source);
		}

		public PersonGroup[] newArray(int size) {
			return new PersonGroup[size];
		}
	};
}
