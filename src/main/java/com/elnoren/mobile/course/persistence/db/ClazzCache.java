/*
 * Holds one cached record of a class within a course for a given puid. It is stored as a row of
 * the ClazzCache table and can be passed between Android components as a Parcelable. Room maps
 * each private field to a column through the getters and setters. writeToParcel and the Parcel
 * constructor copy the same fourteen fields in one fixed sequence, so the two must always be
 * changed together.
 */
package com.elnoren.mobile.course.persistence.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(primaryKeys = {"puid", "classId", "courseId"}, tableName = "ClazzCache")
public class ClazzCache implements Parcelable {

    @NonNull
    private String courseId;
    @NonNull
    private String classId;
    private int isMirror;
    private String fid;
    private String chatid;
    private String bbsid;
    private String courseName;
    private String clazzName;
    private String teacherfactor;
    private String imgUrl;
    // Starts at 4 for objects built with the no-arg constructor; the Parcel constructor overwrites
    // it with the parceled value.
    private int role = 4;
    private String personid;

    @NonNull
    private String puid;

    // Nothing in this class fills this in, so it stays 0 unless setUpdateTime is called.
    private long updateTime;

    public ClazzCache() {
    }

    // Reads the fields in exactly the order writeToParcel writes them. A string written as null
    // reads back as null here.
    public ClazzCache(Parcel in) {
        courseId = in.readString();
        classId = in.readString();
        isMirror = in.readInt();
        fid = in.readString();
        chatid = in.readString();
        bbsid = in.readString();
        courseName = in.readString();
        clazzName = in.readString();
        teacherfactor = in.readString();
        imgUrl = in.readString();
        role = in.readInt();
        personid = in.readString();
        puid = in.readString();
        updateTime = in.readLong();
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getChatid() {
        return chatid;
    }

    public String getClassId() {
        return classId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFid() {
        return fid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getPersonid() {
        return personid;
    }

    public String getPuid() {
        return puid;
    }

    public int getRole() {
        return role;
    }

    public String getTeacherfactor() {
        return teacherfactor;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    // puid is part of the primary key, so changing it on an object makes that object refer to a
    // different row.
    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setTeacherfactor(String teacherfactor) {
        this.teacherfactor = teacherfactor;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(courseId);
        dest.writeString(classId);
        dest.writeInt(isMirror);
        dest.writeString(fid);
        dest.writeString(chatid);
        dest.writeString(bbsid);
        dest.writeString(courseName);
        dest.writeString(clazzName);
        dest.writeString(teacherfactor);
        dest.writeString(imgUrl);
        dest.writeInt(role);
        dest.writeString(personid);
        dest.writeString(puid);
        dest.writeLong(updateTime);
    }

    // The platform uses this to rebuild instances and allocate typed arrays when a ClazzCache or a
    // list of them travels in a Parcel, such as inside an Intent or Bundle.
    public static final Creator<ClazzCache> CREATOR = new Creator<ClazzCache>() {
        @Override
        public ClazzCache createFromParcel(Parcel in) {
            return new ClazzCache(in);
        }

        @Override
        public ClazzCache[] newArray(int size) {
            return new ClazzCache[size];
        }
    };
}
