/*
 * Holds a course id, chapter id, course name, file path and sub-room id as mutable strings and
 * passes them between components as a Parcelable. Unlike Rk46LiveParams, every field has a setter.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

public class Rk46LocalParams implements Parcelable {
    private String chapterId;
    private String courseId;
    private String courseName;
    private String filePath;
    private String subRoomId;

    public static final Creator<Rk46LocalParams> CREATOR = new Creator<Rk46LocalParams>() {
        @Override
        public Rk46LocalParams createFromParcel(Parcel source) {
            return new Rk46LocalParams(source);
        }

        @Override
        public Rk46LocalParams[] newArray(int size) {
            return new Rk46LocalParams[size];
        }
    };

    public Rk46LocalParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getCourseName() {
        return this.courseName;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getSubRoomId() {
        return this.subRoomId;
    }

    /**
     * Builds the same courseId_chapterId key as Rk46LiveParams.getTag, so a local entry and a live
     * entry with equal ids share a tag. Ids that contain underscores can collide: "1_2" with "3"
     * and "1" with "2_3" both give "1_2_3".
     */
    public String getTag() {
        return this.courseId + "_" + this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    /**
     * The order here is courseId, chapterId, courseName, filePath, subRoomId, and the Parcel
     * constructor reads in that same order. Changing one side without the other swaps values
     * between fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.chapterId);
        dest.writeString(this.courseName);
        dest.writeString(this.filePath);
        dest.writeString(this.subRoomId);
    }

    public Rk46LocalParams(Parcel in) {
        this.courseId = in.readString();
        this.chapterId = in.readString();
        this.courseName = in.readString();
        this.filePath = in.readString();
        this.subRoomId = in.readString();
    }
}
