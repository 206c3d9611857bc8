/*
 * Carries one course entry of two strings, an image URL string and three ints, and copies it
 * across an Android Parcel. CoursePrepareResponse uses its CREATOR to rebuild each element of its
 * list. So the write order here and the read order in the Parcel constructor must stay identical.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CoursePrepareDescription implements Parcelable{
   private String courseName;
    private int catalogId;
   private String imageUrl;
    private String teacherFactor;
    private int courseId;
     private int useTimes;

    public CoursePrepareDescription() {
    }

    public int getCatalogId() {
        return catalogId;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTeacherFactor() {
        return teacherFactor;
    }

    public int getUseTimes() {
        return useTimes;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTeacherFactor(String teacherFactor) {
        this.teacherFactor = teacherFactor;
    }

    public void setUseTimes(int useTimes) {
        this.useTimes = useTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in declaration order, with strings and ints interleaved, and the Parcel
        // keeps no field names. If the reader took an int where a string was written, catalogId
        // and every later value would be read from the wrong bytes.
        dest.writeString(this.courseName);
        dest.writeInt(this.catalogId);
        dest.writeString(this.imageUrl);
        dest.writeString(this.teacherFactor);
        dest.writeInt(this.courseId);
        dest.writeInt(this.useTimes);
    }

    /**
     * Mirrors writeToParcel step for step: six reads in the same string, int, string, string, int,
     * int order. A null string written there comes back as null from readString.
     */
    public CoursePrepareDescription(Parcel in) {
        this.courseName = in.readString();
        this.catalogId = in.readInt();
        this.imageUrl = in.readString();
        this.teacherFactor = in.readString();
        this.courseId = in.readInt();
        this.useTimes = in.readInt();
    }

    /**
     * CoursePrepareResponse passes this creator to createTypedArrayList, so renaming or removing
     * it also breaks list deserialization there.
     */
    public static final Parcelable.Creator<CoursePrepareDescription> CREATOR = new Parcelable.Creator<CoursePrepareDescription>() {
        @Override
        public CoursePrepareDescription createFromParcel(Parcel source) {
            return new CoursePrepareDescription(source);
        }

        @Override
        public CoursePrepareDescription[] newArray(int size) {
            return new CoursePrepareDescription[size];
        }
    };
}
