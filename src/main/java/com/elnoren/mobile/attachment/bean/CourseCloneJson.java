/*
 * Holds two address strings, cloneCourseUrl and verificationUrl, and lets them travel through a
 * Parcel. writeToParcel writes cloneCourseUrl and then verificationUrl, and the Parcel constructor
 * that CREATOR calls reads them back in that order. Both are strings, so changing the order on
 * only one side would exchange the values without any error.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseCloneJson implements Parcelable {

    private String cloneCourseUrl;
    private String verificationUrl;

    public String getCloneCourseUrl() {
        return cloneCourseUrl;
    }

    public void setCloneCourseUrl(String cloneCourseUrl) {
        this.cloneCourseUrl = cloneCourseUrl;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }

    /**
     * Leaves both fields null until the setters run; null strings still parcel and come back as
     * null.
     */
    public CourseCloneJson() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseCloneJson> CREATOR = new Creator<CourseCloneJson>() {
        @Override
        public CourseCloneJson createFromParcel(Parcel in) {
            return new CourseCloneJson(in);
        }

        @Override
        public CourseCloneJson[] newArray(int size) {
            return new CourseCloneJson[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cloneCourseUrl);
        dest.writeString(this.verificationUrl);
    }

    public CourseCloneJson(Parcel in) {
        this.cloneCourseUrl = in.readString();
        this.verificationUrl = in.readString();
    }
}
