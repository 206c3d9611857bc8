/*
 * Moves one flower statistic between components as a Parcelable. writeToParcel writes the four int
 * fields and then the two strings, and the public Parcel constructor, called by CREATOR, reads
 * them back in that same order.
 */
package com.elnoren.mobile.fanya.flower.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One statistic of a member's flower: its id, kind (visits, notes or topic time), the score and
 * the score added by the teacher, for the member (uid) in a class.
 */
public class MoocStaticDataItem implements Parcelable {

	private int id;
	private int type;
	private int score;
	private int addScore;
	private String uid;
	private String classId;

	public MoocStaticDataItem() {
	}

	/**
	 * Reads id, type, score and addScore as ints, then uid and classId as strings. A new field has
	 * to be added at the same position here and in writeToParcel.
	 */
	public MoocStaticDataItem(Parcel in) {
		id = in.readInt();
		type = in.readInt();
		score = in.readInt();
		addScore = in.readInt();
		uid = in.readString();
		classId = in.readString();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getAddScore() {
		return addScore;
	}

	public void setAddScore(int addScore) {
		this.addScore = addScore;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(type);
		dest.writeInt(score);
		dest.writeInt(addScore);
		dest.writeString(uid);
		dest.writeString(classId);
	}

	/**
	 * Looked up by the name CREATOR whenever the item is unparceled, for example from an Intent
	 * extra.
	 */
	public static final Parcelable.Creator<MoocStaticDataItem> CREATOR = new Parcelable.Creator<MoocStaticDataItem>() {
		public MoocStaticDataItem createFromParcel(Parcel in) {
			return new MoocStaticDataItem(in);
		}

		public MoocStaticDataItem[] newArray(int size) {
			return new MoocStaticDataItem[size];
		}
	};
}
