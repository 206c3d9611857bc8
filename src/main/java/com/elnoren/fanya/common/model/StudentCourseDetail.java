/*
 * Holds a title, a string named right and a list of Content entries, and round-trips them through
 * an Android Parcel in that order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseDetail implements Parcelable {
	public static final Creator<StudentCourseDetail> CREATOR = new Creator<StudentCourseDetail>() {
		@Override
		public StudentCourseDetail createFromParcel(Parcel source) {
			return new StudentCourseDetail(source);
		}

		@Override
		public StudentCourseDetail[] newArray(int size) {
			return new StudentCourseDetail[size];
		}
	};
	private String right;
	private String title;
	/**
	 * Elements are written with Parcel's generic writeList, so each Content must be a type the
	 * Parcel can write, such as a Parcelable or Serializable, or writing throws.
	 */
	private List<Content> subtitle;

	/**
	 * The only constructor takes a Parcel. The list is created before readList because readList
	 * appends into an existing list, using Content's class loader to resolve element classes.
	 */
	public StudentCourseDetail(Parcel in) {
		this.right = in.readString();
		this.title = in.readString();
		subtitle = new ArrayList<Content>();
		in.readList(subtitle, Content.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getRight() {
		return right;
	}

	public List<Content> getSubtitle() {
		return subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setRight(String right) {
		this.right = right;
	}

	public void setSubtitle(List<Content> subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.right);
		dest.writeString(this.title);
		dest.writeList(this.subtitle);
	}

}
