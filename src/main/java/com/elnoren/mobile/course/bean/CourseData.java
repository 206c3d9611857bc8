/*
 * Holds one course entry of seven strings and the int isMain, and moves it through a Parcel.
 * writeToParcel, readFromParcel and the Parcel constructor all use the same field order. That
 * order differs from the declaration order by putting courseid before courseName, and the three
 * methods must change together or values land in the wrong fields.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseData implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor and allocates typed arrays with null
     * entries for Parcel.
     */
    public static final Parcelable.Creator<CourseData> CREATOR = new Parcelable.Creator<CourseData>() {
        @Override
        public CourseData createFromParcel(Parcel source) {
            return new CourseData(source);
        }

        @Override
        public CourseData[] newArray(int size) {
            return new CourseData[size];
        }
    };
    private String chatId;
    private String classId;
    private String clazzid;
    private String courseName;
    private String courseid;
    private String createrName;
    private String imageurl;
    private int isMain;

    public CourseData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChatId() {
        return chatId;
    }

    public String getClassId() {
        return classId;
    }

    public String getClazzid() {
        return clazzid;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getImageurl() {
        return imageurl;
    }

    public int getIsMain() {
        return isMain;
    }

    /**
     * Refills an existing instance from a Parcel in the constructor's order and overwrites every
     * field. An object can thus be reused instead of built through CREATOR.
     */
    public void readFromParcel(Parcel source) {
        this.chatId = source.readString();
        this.classId = source.readString();
        this.clazzid = source.readString();
        this.courseid = source.readString();
        this.courseName = source.readString();
        this.createrName = source.readString();
        this.imageurl = source.readString();
        this.isMain = source.readInt();
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClazzid(String cpi) {
        this.clazzid = cpi;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setIsMain(int isMain) {
        this.isMain = isMain;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is chatId, classId, clazzid, courseid, courseName, createrName, imageurl,
        // isMain, and both readers must follow it.
        dest.writeString(this.chatId);
        dest.writeString(this.classId);
        dest.writeString(this.clazzid);
        dest.writeString(this.courseid);
        dest.writeString(this.courseName);
        dest.writeString(this.createrName);
        dest.writeString(this.imageurl);
        dest.writeInt(this.isMain);
    }

    public CourseData(Parcel in) {
        // Same read sequence as readFromParcel, with the int isMain read last.
        this.chatId = in.readString();
        this.classId = in.readString();
        this.clazzid = in.readString();
        this.courseid = in.readString();
        this.courseName = in.readString();
        this.createrName = in.readString();
        this.imageurl = in.readString();
        this.isMain = in.readInt();
    }
}
