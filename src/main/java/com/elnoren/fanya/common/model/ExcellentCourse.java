/*
 * Stores four strings and a course id for one course entry and passes them between Android
 * components as a Parcelable; it has no logic beyond accessors and the parcel round trip.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExcellentCourse implements Parcelable{
    private String teacherfactor;
    private String imageurl;
    private String name;
    /**
     * The only int field, 0 until set or read from a parcel.
     */
    private int courseId;
    private String url;

    public ExcellentCourse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getName() {
        return name;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public String getUrl() {
        return url;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is teacherfactor, imageurl, name, courseId, url, and ExcellentCourse(Parcel) reads
        // in the same order; since four of the five values are strings, moving one would put text
        // into the wrong field with no error.
        dest.writeString(this.teacherfactor);
        dest.writeString(this.imageurl);
        dest.writeString(this.name);
        dest.writeInt(this.courseId);
        dest.writeString(this.url);
    }

    /**
     * A null string written by writeString reads back as null here.
     */
    public ExcellentCourse(Parcel in) {
        this.teacherfactor = in.readString();
        this.imageurl = in.readString();
        this.name = in.readString();
        this.courseId = in.readInt();
        this.url = in.readString();
    }

    /**
     * Framework entry point for unmarshalling; createFromParcel delegates to the Parcel
     * constructor and newArray returns an array of null slots.
     */
    public static final Parcelable.Creator<ExcellentCourse> CREATOR = new Parcelable.Creator<ExcellentCourse>() {
        @Override
        public ExcellentCourse createFromParcel(Parcel source) {
            return new ExcellentCourse(source);
        }

        @Override
        public ExcellentCourse[] newArray(int size) {
            return new ExcellentCourse[size];
        }
    };
}
