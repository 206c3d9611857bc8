/*
 * Holds a user's activity counters and star data, and parcels all fifteen fields in declaration
 * order. StatisUserDataView treats an instance as empty when pv, note_topic_count, folowCount,
 * subCount and readDuration are all zero, and feeds myStarCount into its star rating.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class UserFlowerData implements Parcelable {
	private int friendsCount;
	private int noteCount;
	private int opendNoteCount;
	private int pv;
	private int subCount;
	private int topicCount;
	/**
	 * The only float field; it sets the star bar rating and, rounded up, the number of stars.
	 */
	private float myStarCount;
	/**
	 * The only long field, so it takes eight bytes in the parcel and must be read with readLong.
	 */
	private long mySpecialsSubCount;
	private int mySpecialCount;
	private int note_topic_count;
	private int readDuration;
	private int circleCount;
	private int folowCount;
	private int myfolowerCount;
	private int tofolowCount;
	
	public int getFriendsCount() {
		return friendsCount;
	}

	public int getNoteCount() {
		return noteCount;
	}

	public int getOpendNoteCount() {
		return opendNoteCount;
	}

	public int getPv() {
		return pv;
	}

	public int getSubCount() {
		return subCount;
	}

	public int getTopicCount() {
		return topicCount;
	}

	public float getMyStarCount() {
		return myStarCount;
	}

	/**
	 * Passed to updateStarRating along with the star count.
	 */
	public long getMySpecialsSubCount() {
		return mySpecialsSubCount;
	}

	public int getMySpecialCount() {
		return mySpecialCount;
	}

	/**
	 * One of the five counters isEmptyFlowerData checks for zero.
	 */
	public int getNote_topic_count() {
		return note_topic_count;
	}

	public int getReadDuration() {
		return readDuration;
	}

	public int getCircleCount() {
		return circleCount;
	}

	public int getFolowCount() {
		return folowCount;
	}

	public int getMyfolowerCount() {
		return myfolowerCount;
	}

	public int getTofolowCount() {
		return tofolowCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public void setNoteCount(int noteCount) {
		this.noteCount = noteCount;
	}

	public void setOpendNoteCount(int opendNoteCount) {
		this.opendNoteCount = opendNoteCount;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public void setSubCount(int subCount) {
		this.subCount = subCount;
	}

	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}

	public void setMyStarCount(float myStarCount) {
		this.myStarCount = myStarCount;
	}

	public void setMySpecialsSubCount(long mySpecialsSubCount) {
		this.mySpecialsSubCount = mySpecialsSubCount;
	}

	public void setMySpecialCount(int mySpecialCount) {
		this.mySpecialCount = mySpecialCount;
	}

	public void setNote_topic_count(int note_topic_count) {
		this.note_topic_count = note_topic_count;
	}

	public void setReadDuration(int readDuration) {
		this.readDuration = readDuration;
	}

	public void setCircleCount(int circleCount) {
		this.circleCount = circleCount;
	}

	public void setFolowCount(int folowCount) {
		this.folowCount = folowCount;
	}

	public void setMyfolowerCount(int myfolowerCount) {
		this.myfolowerCount = myfolowerCount;
	}

	public void setTofolowCount(int tofolowCount) {
		this.tofolowCount = tofolowCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(friendsCount);
		dest.writeInt(noteCount);
		dest.writeInt(opendNoteCount);
		dest.writeInt(pv);
		dest.writeInt(subCount);
		dest.writeInt(topicCount);
		dest.writeFloat(myStarCount);
		dest.writeLong(mySpecialsSubCount);
		dest.writeInt(mySpecialCount);
		dest.writeInt(note_topic_count);
		dest.writeInt(readDuration);
		dest.writeInt(circleCount);
		dest.writeInt(folowCount);
		dest.writeInt(myfolowerCount);
		dest.writeInt(tofolowCount);
	}

	/**
	 * All fields start at 0, which isEmptyFlowerData treats as empty; bindFlowerData creates one
	 * of these when it receives null while empty flowers are shown.
	 */
	public UserFlowerData() {

	}

	/**
	 * Expects data from writeToParcel; the fifteen reads consume 4 bytes for each int and the
	 * float and 8 bytes for the long.
	 */
	public UserFlowerData(Parcel in) {
		friendsCount = in.readInt();
		noteCount = in.readInt();
		opendNoteCount = in.readInt();
		pv = in.readInt();
		subCount = in.readInt();
		topicCount = in.readInt();
		myStarCount = in.readFloat();
		mySpecialsSubCount = in.readLong();
		mySpecialCount = in.readInt();
		note_topic_count = in.readInt();
		readDuration = in.readInt();
		circleCount = in.readInt();
		folowCount = in.readInt();
		myfolowerCount = in.readInt();
		tofolowCount = in.readInt();
	}

	public static final Parcelable.Creator<UserFlowerData> CREATOR = new Parcelable.Creator<UserFlowerData>() {

		@Override
		public UserFlowerData createFromParcel(Parcel in) {
			return new UserFlowerData(in);
		}

		@Override
		public UserFlowerData[] newArray(int size) {
			return new UserFlowerData[size];
		}
	};

}
