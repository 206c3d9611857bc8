/*
 * Parcelable data holder for one edit entry, filled through setters or rebuilt from a Parcel, with
 * cid as the only field beyond those the class comment names.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编辑记录 type 编辑类型 createrPuid 编辑者 createTime 编辑时间
 */
public class EditRecord implements Parcelable {
	private String cid;
	private int type;
	private String createrPuid;
	private long createTime;

	public EditRecord() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCid() {
		return cid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getCreaterPuid() {
		return createrPuid;
	}

	public int getType() {
		return type;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreaterPuid(String createrPuid) {
		this.createrPuid = createrPuid;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as string, int, string, long. The Parcel constructor must read them
		// in exactly this order and type, or values shift into the wrong fields.
		dest.writeString(this.cid);
		dest.writeInt(this.type);
		dest.writeString(this.createrPuid);
		dest.writeLong(this.createTime);
	}

	public EditRecord(Parcel in) {
		this.cid = in.readString();
		this.type = in.readInt();
		this.createrPuid = in.readString();
		this.createTime = in.readLong();
	}

	/**
	 * Lets Parcel and typed-list readers rebuild EditRecord objects through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<EditRecord> CREATOR = new Parcelable.Creator<EditRecord>() {
		@Override
		public EditRecord createFromParcel(Parcel source) {
			return new EditRecord(source);
		}

		@Override
		public EditRecord[] newArray(int size) {
			return new EditRecord[size];
		}
	};

}
