/*
 * Carries one recommended open-course video entry, holding strings about the course, lecturer,
 * covers and search data plus an integer period and video id, and parcels it so it can travel in
 * Intents or Bundles. It is either built empty and filled through setters or rebuilt from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor handle the same fifteen fields in the
 * same order, so the two must be edited together.
 */
package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenCourseRecommendInfo implements Parcelable{
	

	private String college;
	private String keyword;
	private String lecturer;
	private String lecturerCover;
	private int period;
	private String position;
	private String searchTag;
	private String sort;
	private String source;
	private String summary;
	private String videoBigCover;
	private String videoCover;
	private int videoId;
	private String videoName;
	private String instructors;
	/**
	 * getCataName and setCataName read and write the college field rather than a field of their
	 * own, so a value set through either pair shows up through the other.
	 */
	public String getCataName() {
	return college;
}

	public String getCollege() {
		return college;
	}

	public String getInstructors() {
		return instructors;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getLecturer() {
		return lecturer;
	}

	public String getLecturerCover() {
		return lecturerCover;
	}

	public int getPeriod() {
		return period;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Accessor spellings here and for the video fields below are lower-case (getSearchtag,
	 * getVideoid) while the fields are camel case, so callers must use these exact names.
	 */
	public String getSearchtag() {
		return searchTag;
	}

	public String getSort() {
		return sort;
	}

	public String getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public String getVideobigcover() {
		return videoBigCover;
	}

	public String getVideocover() {
		return videoCover;
	}

	public int getVideoid() {
		return videoId;
	}

	public String getVideoname() {
		return videoName;
	}

	public void setCataName(String cataName) {
		this.college = cataName;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public void setInstructors(String instructors) {
		this.instructors = instructors;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public void setLecturerCover(String lecturerCover) {
		this.lecturerCover = lecturerCover;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setSearchtag(String searchtag) {
		this.searchTag = searchtag;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setVideobigcover(String videobigcover) {
		this.videoBigCover = videobigcover;
	}

	public void setVideocover(String videocover) {
		this.videoCover = videocover;
	}

	public void setVideoid(int videoid) {
		this.videoId = videoid;
	}

	public void setVideoname(String videoname) {
		this.videoName = videoname;
	}
	/**
	 * Leaves every string null and both ints at zero until the setters run.
	 */
	public OpenCourseRecommendInfo() {
	}
	public static final Parcelable.Creator<OpenCourseRecommendInfo> CREATOR = new Parcelable.Creator<OpenCourseRecommendInfo>() {

		@Override
		public OpenCourseRecommendInfo createFromParcel(Parcel source) {
			return new OpenCourseRecommendInfo(source);
		}

		@Override
		public OpenCourseRecommendInfo[] newArray(int size) {
			return new OpenCourseRecommendInfo[size];
		}
	};

	/**
	 * The parameter named source shadows the source field, so the field is reached as this.source;
	 * a bare source in this constructor always means the Parcel.
	 */
	public OpenCourseRecommendInfo(Parcel source) {
		college = source.readString();
		keyword = source.readString();
		lecturer = source.readString();
		lecturerCover = source.readString();
		// Ints and strings are interleaved, with period read fifth and videoId thirteenth,
		// matching the write sequence exactly because a Parcel keeps no field names.
		period = source.readInt();
		position = source.readString();
		searchTag = source.readString();
		sort = source.readString();
		this.source = source.readString();
		summary = source.readString();
		videoBigCover = source.readString();
		videoCover = source.readString();
		videoId = source.readInt();
		videoName = source.readString();
		instructors = source.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(college);
		dest.writeString(keyword);
		dest.writeString(lecturer);
		dest.writeString(lecturerCover);
		dest.writeInt(period);
		dest.writeString(position);
		dest.writeString(searchTag);
		dest.writeString(sort);
		// Here source is the field, since this method has no parameter of that name.
		dest.writeString(source);
		dest.writeString(summary);
		dest.writeString(videoBigCover);
		dest.writeString(videoCover);
		dest.writeInt(videoId);
		dest.writeString(videoName);
		dest.writeString(instructors);
	}

}
