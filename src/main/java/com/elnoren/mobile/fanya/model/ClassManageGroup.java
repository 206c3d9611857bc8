/*
 * Describes one group by name, student count, long id and an int type, and passes it through a
 * Parcel. Fields are written as string, int, long, int, and read back in that exact order.
 * ClassManageInfo stores a list of these groups.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassManageGroup implements Parcelable {

	private String  groupName;
	private int groupStudentCount;
	private long groupId;
	private int type;
	
	public int describeContents() {
		return 0;
	}

	public long getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupStudentCount() {
		return groupStudentCount;
	}

	public int getType() {
		return type;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupStudentCount(int groupStudentCount) {
		this.groupStudentCount = groupStudentCount;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Each write type must match its read: groupId is a long, so both sides use the long methods.
	 * A mismatch would shift every later read.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupName);
		dest.writeInt(groupStudentCount);
		dest.writeLong(groupId);
		dest.writeInt(type);
	}
	
	public static final Parcelable.Creator<ClassManageGroup> CREATOR = new Parcelable.Creator<ClassManageGroup>() {
		public ClassManageGroup createFromParcel(Parcel in) {
			return new ClassManageGroup(in);
		}

		public ClassManageGroup[] newArray(int size) {
			return new ClassManageGroup[size];
		}
	};


	public ClassManageGroup(){

	}

	/**
	 * The order here must stay in step with writeToParcel.
	 */
	public ClassManageGroup(Parcel in){
		groupName=in.readString();
		groupStudentCount=in.readInt();
		groupId=in.readLong();
		type=in.readInt();
	}
	
}
