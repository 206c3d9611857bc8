/*
 * Holds one lesson activity record and flattens it into an Android Parcel so it can travel between
 * components, for example inside an Intent or Bundle. writeToParcel and the Parcel constructor
 * must visit the fields in exactly the same order and with matching types. CREATOR is the entry
 * point the platform uses to rebuild instances, and the nested ActiveTopic travels as its own
 * Parcelable.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonActive implements Parcelable {
	/**
	 * The platform finds this public static field by the name CREATOR when it unmarshals a
	 * LessonActive, so renaming it or narrowing its access breaks reading from a Parcel.
	 */
	public static final Creator<LessonActive> CREATOR = new Creator<LessonActive>() {
		@Override
		public LessonActive createFromParcel(Parcel in) {
			return new LessonActive(in);
		}

		@Override
		public LessonActive[] newArray(int size) {
			return new LessonActive[size];
		}
	};
	private int id;
	private String active_type;
	private String other_id;
	private String viewPicPath;
	private int ppt_plan_id;
	private String name;
	private String chartid;
	private int active_sort;
	private String jurl;
	private String createUid;
	private String createxxuid;
	private int currentstatus;
	private boolean isbegins;
	private int pptnum;
	private ActiveTopic otherinfo;


	/**
	 * The no-arg constructor leaves every int at 0, the boolean false and every reference null, so
	 * readers must cope with null strings and a null otherinfo.
	 */
	public LessonActive() {
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no content flags are reported.
		return 0;
	}

	public int getActive_sort() {
		return active_sort;
	}

	public String getActive_type() {
		return active_type;
	}

	public String getChartid() {
		return chartid;
	}

	public String getCreateUid() {
		return createUid;
	}

	public String getCreatexxuid() {
		return createxxuid;
	}

	public int getCurrentstatus() {
		return currentstatus;
	}

	public int getId() {
		return id;
	}

	public String getJurl() {
		return jurl;
	}

	public String getName() {
		return name;
	}

	public String getOther_id() {
		return other_id;
	}

	public ActiveTopic getOtherinfo() {
		return otherinfo;
	}

	public int getPpt_plan_id() {
		return ppt_plan_id;
	}

	public int getPptnum() {
		return pptnum;
	}

	public String getViewPicPath() {
		return viewPicPath;
	}

	public boolean isbegins() {
		return isbegins;
	}

	public void setActive_sort(int active_sort) {
		this.active_sort = active_sort;
	}

	public void setActive_type(String active_type) {
		this.active_type = active_type;
	}

	public void setChartid(String chartid) {
		this.chartid = chartid;
	}

	public void setCreateUid(String createUid) {
		this.createUid = createUid;
	}

	public void setCreatexxuid(String createxxuid) {
		this.createxxuid = createxxuid;
	}

	public void setCurrentstatus(int currentstatus) {
		this.currentstatus = currentstatus;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsbegins(boolean isbegins) {
		this.isbegins = isbegins;
	}

	public void setJurl(String jurl) {
		this.jurl = jurl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOther_id(String other_id) {
		this.other_id = other_id;
	}

	public void setOtherinfo(ActiveTopic otherinfo) {
		this.otherinfo = otherinfo;
	}

	public void setPpt_plan_id(int ppt_plan_id) {
		this.ppt_plan_id = ppt_plan_id;
	}

	public void setPptnum(int pptnum) {
		this.pptnum = pptnum;
	}

	public void setViewPicPath(String viewPicPath) {
		this.viewPicPath = viewPicPath;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the wire format: the Parcel constructor reads in this same sequence.
		// Adding, removing or reordering a field needs the same change there, or every later read
		// picks up the wrong bytes.
		dest.writeInt(this.id);
		dest.writeString(this.active_type);
		dest.writeString(this.other_id);
		dest.writeString(this.viewPicPath);
		dest.writeInt(this.ppt_plan_id);
		dest.writeString(this.name);
		dest.writeString(this.chartid);
		dest.writeInt(this.active_sort);
		dest.writeString(this.jurl);
		dest.writeString(this.createUid);
		dest.writeString(this.createxxuid);
		dest.writeInt(this.currentstatus);
		// The flag is stored as one byte, 1 for true and 0 for false, and the reader turns any
		// non-zero byte back into true.
		dest.writeByte((byte) (this.isbegins ? 1 : 0));
		dest.writeInt(this.pptnum);
		// A null otherinfo is allowed: writeParcelable records a null marker and the reader gets
		// null back.
		dest.writeParcelable(this.otherinfo, flags);
	}

	public LessonActive(Parcel in) {
		this.id = in.readInt();
		this.active_type = in.readString();
		this.other_id = in.readString();
		this.viewPicPath = in.readString();
		this.ppt_plan_id = in.readInt();
		this.name = in.readString();
		this.chartid = in.readString();
		this.active_sort = in.readInt();
		this.jurl = in.readString();
		this.createUid = in.readString();
		this.createxxuid = in.readString();
		this.currentstatus = in.readInt();
		this.isbegins = in.readByte() != 0;
		this.pptnum = in.readInt();
		// Passing the ActiveTopic class loader lets the nested object's class and its CREATOR be
		// resolved. This read must stay last to match the write.
		this.otherinfo = in.readParcelable(ActiveTopic.class.getClassLoader());
	}
}
