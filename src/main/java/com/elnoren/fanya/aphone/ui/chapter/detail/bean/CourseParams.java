/*
 * Holds a course id and name, together with fid, mirror and app values, as a Parcelable so they
 * can be passed between components. Values are set through setters, or for fid alone through a
 * constructor. writeToParcel and the Parcel constructor then write and read them back.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseParams implements Parcelable {
    private int mirror;
    private String fid;
    private String courseName;
    private String courseId;
    private int app;

    public int getApp() {
        return app;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFid() {
        return fid;
    }

    public int getMirror() {
        return mirror;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order courseId, courseName, mirror, fid, app, which differs
        // from their declaration order. The Parcel constructor follows this write order, not the
        // field list.
        dest.writeString(this.courseId);
        dest.writeString(this.courseName);
        dest.writeInt(this.mirror);
        dest.writeString(this.fid);
        dest.writeInt(this.app);
    }

    public CourseParams() {
    }

    /**
     * Only fid is set; courseId and courseName stay null, and mirror and app stay 0.
     */
    public CourseParams(String fid) {
        this.fid = fid;
    }

    public CourseParams(Parcel in) {
        this.courseId = in.readString();
        this.courseName = in.readString();
        this.mirror = in.readInt();
        this.fid = in.readString();
        this.app = in.readInt();
    }

    public static final Parcelable.Creator<CourseParams> CREATOR = new Parcelable.Creator<CourseParams>() {
        @Override
        public CourseParams createFromParcel(Parcel source) {
            return new CourseParams(source);
        }

        @Override
        public CourseParams[] newArray(int size) {
            return new CourseParams[size];
        }
    };
}
