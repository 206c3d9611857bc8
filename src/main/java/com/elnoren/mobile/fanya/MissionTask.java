/*
 * Holds six strings for a mission task, named content, classId, courseId, title, puid and
 * currentVersion, and parcels them in declaration order. The fields have package access, so code
 * in this package can read or set them directly as well as through the accessors.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

public class MissionTask implements Parcelable {
    /**
     * None of the six fields has a default, so a new instance has all of them null until they are
     * set.
     */
    String content;
    String classId;
    String courseId;
    String title;
    String puid;
    String currentVersion;

    public MissionTask() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is just six writeString calls, and null values are carried and read back as
        // null. The constructor reads them in this exact order, so swapping two lines on only one
        // side would silently swap those two values, for example title and puid.
        dest.writeString(this.content);
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeString(this.title);
        dest.writeString(this.puid);
        dest.writeString(this.currentVersion);
    }

    public MissionTask(Parcel in) {
        this.content = in.readString();
        this.classId = in.readString();
        this.courseId = in.readString();
        this.title = in.readString();
        this.puid = in.readString();
        this.currentVersion = in.readString();
    }

    /**
     * Android looks this field up by name to rebuild a MissionTask from a Parcel.
     */
    public static final Parcelable.Creator<MissionTask> CREATOR = new Parcelable.Creator<MissionTask>() {
        @Override
        public MissionTask createFromParcel(Parcel source) {
            return new MissionTask(source);
        }

        @Override
        public MissionTask[] newArray(int size) {
            return new MissionTask[size];
        }
    };
}
