/*
 * Carries one course-class entry between Android components as a Parcelable: a course id, a class
 * id, a class details string, a role, a list position and a nested Course. writeToParcel and the
 * Parcel constructor must walk the six fields in the same order. CREATOR is the entry point the
 * framework uses to rebuild instances from that layout.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Course;

public class CourseGroupInfo implements Parcelable {
    private int position;
    /**
     * Starts at -1 when built with the no-argument constructor; the Parcel constructor overwrites
     * it with whatever value was written.
     */
    private int role = -1;
    private String courseId;
    private String classId;
    private String classInfos;
    private Course simpleCourseInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassInfos() {
        return classInfos;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getPosition() {
        return position;
    }

    public int getRole() {
        return role;
    }


    public Course getSimpleCourseInfo() {
        return simpleCourseInfo;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClassInfos(String classInfos) {
        this.classInfos = classInfos;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRole(int role) {
        this.role = role;
    }


    public void setSimpleCourseInfo(Course simpleCourseInfo) {
        this.simpleCourseInfo = simpleCourseInfo;
    }

    /**
     * Field order here is the wire format: role, courseId, classId, classInfos, position, then the
     * nested Course. Reordering one side without the other shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.role);
        dest.writeString(this.courseId);
        dest.writeString(this.classId);
        dest.writeString(this.classInfos);
        dest.writeInt(this.position);
        dest.writeParcelable(this.simpleCourseInfo, flags);
    }

    public CourseGroupInfo() {
    }

    public CourseGroupInfo(Parcel in) {
        this.role = in.readInt();
        this.courseId = in.readString();
        this.classId = in.readString();
        this.classInfos = in.readString();
        this.position = in.readInt();
        // The Course class loader lets the framework resolve the nested Parcelable's own CREATOR;
        // a null course written above reads back as null.
        this.simpleCourseInfo = in.readParcelable(Course.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseGroupInfo> CREATOR = new Parcelable.Creator<CourseGroupInfo>() {
        @Override
        public CourseGroupInfo createFromParcel(Parcel source) {
            return new CourseGroupInfo(source);
        }

        @Override
        public CourseGroupInfo[] newArray(int size) {
            return new CourseGroupInfo[size];
        }
    };
}
