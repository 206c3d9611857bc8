/*
 * Stores one row per aid and puid in the course_task_red_count table, holding the course, class,
 * read flag and start time. It can also be passed between components as a Parcelable. The Parcel
 * constructor and writeToParcel share one field order that both must keep.
 */
package com.elnoren.mobile.course.persistence.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(primaryKeys = {"aid", "puid"}, tableName = "course_task_red_count")
public class TaskRedCount implements Parcelable {

    @NonNull
    private String aid;
    @NonNull
    private String puid;
    private String courseId;
    private String classId;
    private int read; //是否已读
    private long startTime;

    public TaskRedCount() {
    }

    // Reads aid, puid, courseId, classId, read and startTime in the same order writeToParcel
    // writes them. A field added on one side only misaligns every value after it.
    public TaskRedCount(Parcel in) {
        aid = in.readString();
        puid = in.readString();
        courseId = in.readString();
        classId = in.readString();
        read = in.readInt();
        startTime = in.readLong();
    }

    @NonNull
    public String getAid() {
        return aid;
    }

    public String getClassId() {
        return classId;
    }

    public String getCourseId() {
        return courseId;
    }

    @NonNull
    public String getPuid() {
        return puid;
    }

    public int getRead() {
        return read;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setAid(@NonNull String aid) {
        this.aid = aid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setPuid(@NonNull String puid) {
        this.puid = puid;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aid);
        dest.writeString(puid);
        dest.writeString(courseId);
        dest.writeString(classId);
        dest.writeInt(read);
        dest.writeLong(startTime);
    }

    // Lets the platform recreate TaskRedCount objects and typed arrays from a Parcel, for example
    // one carried in an Intent or Bundle.
    public static final Creator<TaskRedCount> CREATOR = new Creator<TaskRedCount>() {
        @Override
        public TaskRedCount createFromParcel(Parcel in) {
            return new TaskRedCount(in);
        }

        @Override
        public TaskRedCount[] newArray(int size) {
            return new TaskRedCount[size];
        }
    };
}
