/*
 * Carries a shared course's identity and display details, together with its clone content, so the
 * bundle can be handed between Android components as a Parcelable. Callers fill it through the
 * no-argument constructor and the setters. writeToParcel flattens the five strings first and the
 * nested clone object last. CREATOR rebuilds an instance through the Parcel constructor, which has
 * to read the values back in exactly that order.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.CourseCloneJson;

public class AttCourseCloneInfo implements Parcelable {
    private String courseId;             // 被分享课程ID
    private String courseLogo;           // 被分享课程Logo
    private String courseName;           // 被分享课程名
    private String courseTeacher;        // 被分享课程老师名
    private String courseDescription;    // 被分享课程描述
    /**
     * This field is written as a nested Parcelable, so it may be null. On the way back in it is
     * resolved with the class loader of CourseCloneJson.
     */
    private CourseCloneJson cloneJson;   // 克隆内容 json

    public AttCourseCloneInfo() {
    }

    public int describeContents() {
        return 0;
    }

    public CourseCloneJson getCloneJson() {
        return this.cloneJson;
    }

    public String getCourseDescription() {
        return this.courseDescription;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getCourseLogo() {
        return this.courseLogo;
    }

    public String getCourseName() {
        return this.courseName;
    }

    public String getCourseTeacher() {
        return this.courseTeacher;
    }

    public void setCloneJson(CourseCloneJson courseCloneJson) {
        this.cloneJson = courseCloneJson;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    /**
     * The write order here is the wire format: courseId, logo, name, teacher, description, then
     * cloneJson. The Parcel constructor reads the same sequence, so adding or moving a field means
     * changing both methods together. The flags are passed on unchanged to the nested object.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.courseLogo);
        dest.writeString(this.courseName);
        dest.writeString(this.courseTeacher);
        dest.writeString(this.courseDescription);
        dest.writeParcelable(this.cloneJson, flags);
    }

    /**
     * The framework uses this to rebuild instances from a Parcel. newArray only allocates a typed
     * array of the requested size, filled with nulls.
     */
    public static final Creator<AttCourseCloneInfo> CREATOR = new Creator<AttCourseCloneInfo>() {
        public AttCourseCloneInfo createFromParcel(Parcel source) {
            return new AttCourseCloneInfo(source);
        }

        public AttCourseCloneInfo[] newArray(int size) {
            return new AttCourseCloneInfo[size];
        }
    };

    /**
     * This constructor must mirror writeToParcel field for field. A null string written earlier
     * comes back as null from readString, so unset fields survive the round trip.
     */
    public AttCourseCloneInfo(Parcel in) {
        this.courseId = in.readString();
        this.courseLogo = in.readString();
        this.courseName = in.readString();
        this.courseTeacher = in.readString();
        this.courseDescription = in.readString();
        this.cloneJson = in.readParcelable(CourseCloneJson.class.getClassLoader());
    }
}
