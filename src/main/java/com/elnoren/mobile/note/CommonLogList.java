/*
 * Parcelable bundle of a CommonLog list, four method strings and an int type. Each list element is
 * written through its own writeToParcel and read back through CommonLog.CREATOR, so the whole tree
 * survives one Parcel round trip.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommonLogList implements Parcelable {
	/**
	 * writeTypedList accepts a null list, and createTypedArrayList then reads it back as null, so
	 * null is kept rather than turned into an empty list.
	 */
	private List<CommonLog> groupList;
	private String logListMethod;//获取系统列表接口
	private String managerMethod;
	private String noteSyncMethod;//同步接口
	private String other;//其它接口
	private int type;

	public CommonLogList() {}

	public List<CommonLog> getGroupList() {
		return groupList;
	}

	public String getLogListMethod() {
		return logListMethod;
	}

	public String getManagerMethod() {
		return managerMethod;
	}

	public String getNoteSyncMethod() {
		return noteSyncMethod;
	}

	public String getOther() {
		return other;
	}

	public int getType() {
		return type;
	}

	public void setGroupList(List<CommonLog> groupList) {
		this.groupList = groupList;
	}

	public void setLogListMethod(String logListMethod) {
		this.logListMethod = logListMethod;
	}

	public void setManagerMethod(String managerMethod) {
		this.managerMethod = managerMethod;
	}

	public void setNoteSyncMethod(String noteSyncMethod) {
		this.noteSyncMethod = noteSyncMethod;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public void setType(int type) {
		this.type = type;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// These six writes must keep the order and types of the reads in the Parcel constructor. A
		// field added here needs a matching read at the same position there, or every later value
		// shifts.
		dest.writeTypedList(groupList);
		dest.writeString(logListMethod);
		dest.writeString(managerMethod);
		dest.writeString(noteSyncMethod);
		dest.writeString(other);
		dest.writeInt(type);
	}
	public CommonLogList(Parcel in) {
		// Builds a new ArrayList of fresh CommonLog objects with CommonLog.CREATOR.
		this.groupList = in.createTypedArrayList(CommonLog.CREATOR);
		this.logListMethod = in.readString();
		this.managerMethod = in.readString();
		this.noteSyncMethod = in.readString();
		this.other = in.readString();
		this.type = in.readInt();
	}
	public static final Parcelable.Creator<CommonLogList> CREATOR = new Parcelable.Creator<CommonLogList>() {
		@Override
		public CommonLogList createFromParcel(Parcel source) {
			return new CommonLogList(source);
		}

		@Override
		public CommonLogList[] newArray(int size) {
			return new CommonLogList[size];
		}
	};
}
