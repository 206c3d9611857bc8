/*
 * Holds eleven fields: ids, creator uid and name, course id and name, two long timestamps, an int
 * delete flag, a name, content text and a version string. It parcels them in one fixed order that
 * is unrelated to the declaration order, so writeToParcel and the Parcel constructor must always
 * be edited together. Getters and setters only read and write fields, with no checking.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LessonPlan implements Parcelable {
    public static final Parcelable.Creator<LessonPlan> CREATOR = new Parcelable.Creator<LessonPlan>() {
        @Override // android.os.Parcelable.Creator
        public LessonPlan createFromParcel(Parcel in) {
            return new LessonPlan(in);
        }

        @Override // android.os.Parcelable.Creator
        public LessonPlan[] newArray(int size) {
            return new LessonPlan[size];
        }
    };
    private long courseId;
    private String courseName;
    private String createName;
    /**
     * createTime and updateTime are plain longs; this class fixes no unit or epoch for them.
     */
    private long createTime;
    private long createUid;
    private long id;
    /**
     * isDelete is an int, not a boolean, and is parcelled with writeInt; the class places no limit
     * on its values.
     */
    private int isDelete;
    private String name;
    private String teachPlanContent;
    private long updateTime;
    private String version;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Reads two strings, five longs, one int and three strings, in that order. Reading, say,
     * isDelete with readLong where writeInt was used would misalign every value read after it.
     */
    public LessonPlan(Parcel in) {
        this.teachPlanContent = in.readString();
        this.name = in.readString();
        this.courseId = in.readLong();
        this.createUid = in.readLong();
        this.createTime = in.readLong();
        this.id = in.readLong();
        this.updateTime = in.readLong();
        this.isDelete = in.readInt();
        this.courseName = in.readString();
        this.createName = in.readString();
        this.version = in.readString();
    }

    /**
     * The order here defines the layout: teachPlanContent, name, courseId, createUid, createTime,
     * id, updateTime, isDelete, courseName, createName, version.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teachPlanContent);
        dest.writeString(this.name);
        dest.writeLong(this.courseId);
        dest.writeLong(this.createUid);
        dest.writeLong(this.createTime);
        dest.writeLong(this.id);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.isDelete);
        dest.writeString(this.courseName);
        dest.writeString(this.createName);
        dest.writeString(this.version);
    }

    public String getTeachPlanContent() {
        return this.teachPlanContent;
    }

    public void setTeachPlanContent(String teachPlanContent) {
        this.teachPlanContent = teachPlanContent;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCourseId() {
        return this.courseId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getCreateUid() {
        return this.createUid;
    }

    public void setCreateUid(long createUid) {
        this.createUid = createUid;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getIsDelete() {
        return this.isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getCourseName() {
        return this.courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCreateName() {
        return this.createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
