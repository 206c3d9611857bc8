/*
 * Carries a course entry's ids, name, image address and teacherfactor, both for Gson and for
 * Parcel transfer. Every field is public and marked @Expose, so a Gson instance built to exclude
 * fields without that annotation still reads and writes all six. writeToParcel and the Parcel
 * constructor that CREATOR uses handle the six strings in the same order.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AttCourseInfo implements Parcelable {

    @Expose
    public String bbsid;
    @Expose
    public String courseid;
    @Expose
    public String classid;
    @Expose
    public String coursename;
    @Expose
    public String imageUrl;

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    /**
     * Declared after its accessors but parcelled last, after imageUrl, in both writeToParcel and
     * the Parcel constructor.
     */
    @Expose
    public String teacherfactor;

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public AttCourseInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttCourseInfo> CREATOR = new Creator<AttCourseInfo>() {
        @Override
        public AttCourseInfo createFromParcel(Parcel in) {
            return new AttCourseInfo(in);
        }

        @Override
        public AttCourseInfo[] newArray(int size) {
            return new AttCourseInfo[size];
        }
    };

    /**
     * The order here, from bbsid to teacherfactor, is the only record of which string is which,
     * since a Parcel stores values without names.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(bbsid);
        parcel.writeString(courseid);
        parcel.writeString(classid);
        parcel.writeString(coursename);
        parcel.writeString(imageUrl);
        parcel.writeString(teacherfactor);
    }

    public AttCourseInfo(Parcel in) {
        this.bbsid = in.readString();
        this.courseid = in.readString();
        this.classid = in.readString();
        this.coursename = in.readString();
        this.imageUrl = in.readString();
        this.teacherfactor = in.readString();
    }
}
