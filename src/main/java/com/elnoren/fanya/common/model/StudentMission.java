/*
 * Holds one student mission record, with counters, a start time, several name and URL strings,
 * integer status flags and a free-form description map, and round-trips it through an Android
 * Parcel. writeToParcel and the Parcel constructor walk the sixteen fields in one shared order.
 * Only the description map goes through Java serialization.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class StudentMission implements Parcelable {

	public static final Creator<StudentMission> CREATOR = new Creator<StudentMission>() {
		@Override
		public StudentMission createFromParcel(Parcel source) {
			return new StudentMission(source);
		}

		@Override
		public StudentMission[] newArray(int size) {
			return new StudentMission[size];
		}


	};
	private int attendNum;
	private long startTime;
	private String nameFour;
	private String id;
	private String picUrl;
	private int status;
	private int activeType;
	/**
	 * The map is raw, so its key and value types are unchecked. It is written by
	 * writeSerializable, which needs every key and value to be Serializable as well.
	 */
	@SuppressWarnings("rawtypes")
	private HashMap description;
	private String extraInfo;
	private int releaseNum;
	private String nameOne;
	private String nameTwo;
	private String url;
	private int groupId;
	private int isLook;
	private int resourceType;

	/**
	 * Fields start at 0, 0L or null. description stays null until set, and a null map is written
	 * and read back as null.
	 */
	public StudentMission() {
	}


	public StudentMission(Parcel in) {
		this.attendNum = in.readInt();
		this.startTime = in.readLong();
		this.nameFour = in.readString();
		this.id = in.readString();
		this.picUrl = in.readString();
		this.status = in.readInt();
		this.activeType = in.readInt();
		// This is an unchecked cast: readSerializable returns whatever object was written, and the
		// cast only checks that it is a HashMap, not what it contains.
		description = (HashMap) in.readSerializable();
		this.extraInfo = in.readString();
		this.releaseNum = in.readInt();
		this.nameOne = in.readString();
		this.nameTwo = in.readString();
		this.url = in.readString();
		this.groupId = in.readInt();
		this.isLook = in.readInt();
		this.resourceType = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getActiveType() {
		return activeType;
	}

	public int getAttendNum() {
		return attendNum;
	}

	@SuppressWarnings("rawtypes")
	public HashMap getDescription() {
		return description;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getId() {
		return id;
	}

	public int getIsLook() {
		return isLook;
	}

	public String getNameFour() {
		return nameFour;
	}

	public String getNameOne() {
		return nameOne;
	}

	public String getNameTwo() {
		return nameTwo;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public int getReleaseNum() {
		return releaseNum;
	}

	public int getResourceType() {
		return resourceType;
	}

	/**
	 * Returns a Long boxed from the primitive field, so the result is never null. Comparing two
	 * results with == compares objects, not values.
	 */
	public Long getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public void setActiveType(int activeType) {
		this.activeType = activeType;
	}

	public void setAttendNum(int attendNum) {
		this.attendNum = attendNum;
	}

	@SuppressWarnings("rawtypes")
	public void setDescription(HashMap description) {
		this.description = description;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsLook(int isLook) {
		this.isLook = isLook;
	}

	public void setNameFour(String nameFour) {
		this.nameFour = nameFour;
	}

	public void setNameOne(String nameOne) {
		this.nameOne = nameOne;
	}

	public void setNameTwo(String nameTwo) {
		this.nameTwo = nameTwo;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setReleaseNum(int releaseNum) {
		this.releaseNum = releaseNum;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.attendNum);
		// startTime is a long and needs writeLong. Reading it with readInt would take only four of
		// its eight bytes and misalign every field after it.
		dest.writeLong(this.startTime);
		dest.writeString(this.nameFour);
		dest.writeString(this.id);
		dest.writeString(this.picUrl);
		dest.writeInt(this.status);
		dest.writeInt(this.activeType);
		// If any entry in description cannot be serialized, this call throws a RuntimeException
		// and the whole write fails.
		dest.writeSerializable(this.description);
		dest.writeString(this.extraInfo);
		dest.writeInt(this.releaseNum);
		dest.writeString(this.nameOne);
		dest.writeString(this.nameTwo);
		dest.writeString(this.url);
		dest.writeInt(this.groupId);
		dest.writeInt(this.isLook);
		dest.writeInt(this.resourceType);
	}

}
