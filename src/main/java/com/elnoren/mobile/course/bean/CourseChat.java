/*
 * Carries one group id string across a Parcel. writeToParcel writes it, and the Parcel
 * constructor, reached through CREATOR, reads it back, including null.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseChat implements Parcelable {
    public static final Parcelable.Creator<CourseChat> CREATOR = new Parcelable.Creator<CourseChat>() {
        @Override
        public CourseChat createFromParcel(Parcel source) {
            return new CourseChat(source);
        }

        @Override
        public CourseChat[] newArray(int size) {
            return new CourseChat[size];
        }
    };
    private String groupid;

    public CourseChat() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupid);
    }

    public CourseChat(Parcel in) {
        // Reads the single string writeToParcel writes; any new field must be written and read at
        // matching positions.
        this.groupid = in.readString();
    }
}
