/*
 * Carries a class invitation as an attachment: class id, course id, name, description, logo and
 * teacher, an invite code and a URL, all held as strings. Callers fill the fields through the
 * setters, and the object can be flattened into an Android Parcel and rebuilt from one. Because
 * every field is a string, a mistake in field order between writeToParcel and the Parcel
 * constructor would not throw; it would silently swap values.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class invitation QR code carried as an attachment.
 */
public class AttClassQRCodeInfo implements Parcelable {

    private String clazzId;
    private String courseDescription;
    private String courseId;
    private String courseLogo;
    private String courseName;
    private String courseTeacher;
    /**
     * Stored as a string, so any leading zeros or letters in the code are kept as they are.
     */
    private String invitecode;
    private String url;

    public AttClassQRCodeInfo() {
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them: clazzId, courseDescription,
     * courseId, courseLogo, courseName, courseTeacher, invitecode, url.
     */
    protected AttClassQRCodeInfo(Parcel in) {
        clazzId = in.readString();
        courseDescription = in.readString();
        courseId = in.readString();
        courseLogo = in.readString();
        courseName = in.readString();
        courseTeacher = in.readString();
        invitecode = in.readString();
        url = in.readString();
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseLogo() {
        return courseLogo;
    }

    public void setCourseLogo(String courseLogo) {
        this.courseLogo = courseLogo;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor; any new field must be added at the same position
        // in both methods.
        dest.writeString(clazzId);
        dest.writeString(courseDescription);
        dest.writeString(courseId);
        dest.writeString(courseLogo);
        dest.writeString(courseName);
        dest.writeString(courseTeacher);
        dest.writeString(invitecode);
        dest.writeString(url);
    }

    /**
     * Android needs this static field named CREATOR to rebuild instances from a Parcel; newArray
     * returns an array of nulls.
     */
    public static final Creator<AttClassQRCodeInfo> CREATOR = new Creator<AttClassQRCodeInfo>() {
        @Override
        public AttClassQRCodeInfo createFromParcel(Parcel in) {
            return new AttClassQRCodeInfo(in);
        }

        @Override
        public AttClassQRCodeInfo[] newArray(int size) {
            return new AttClassQRCodeInfo[size];
        }
    };
}
