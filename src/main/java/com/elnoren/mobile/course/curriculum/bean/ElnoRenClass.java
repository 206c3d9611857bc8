/*
 * A parcelable data holder for one class record, with plain fields, getters and setters, and a
 * Parcel round trip so instances can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order and with the same types,
 * because Parcel data carries no field names. CREATOR is the entry point Android uses to rebuild
 * instances from that stream.
 */
package com.elnoren.mobile.course.curriculum.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级实体
 */
public class ElnoRenClass implements Parcelable {
    private String fid;
    private String qrcode;
    private long updateTime;
    private String title;
    private int type;
    private String uuid;
    private String createrName;
    private long insertTime;
    private int puid;
    private int isPublic;
    private long startTime;
    private long endTime;
    private int id;
    // 课程id
    private String courseId;
    private int status;

    /**
     * No-arg constructor for building an instance field by field through the setters; every field
     * starts at null or zero.
     */
    public ElnoRenClass() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the Parcel needs no special
        // content flags.
        return 0;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFid() {
        return fid;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getPuid() {
        return puid;
    }

    public String getQrcode() {
        return qrcode;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeString(this.qrcode);
        dest.writeLong(this.updateTime);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeString(this.uuid);
        dest.writeString(this.createrName);
        dest.writeLong(this.insertTime);
        dest.writeInt(this.puid);
        dest.writeInt(this.isPublic);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.id);
        dest.writeString(this.courseId);
        dest.writeInt(this.status);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them. Reading a long where an int was
     * written, or skipping one, shifts every later field and yields wrong values.
     */
    public ElnoRenClass(Parcel in) {
        this.fid = in.readString();
        this.qrcode = in.readString();
        this.updateTime = in.readLong();
        this.title = in.readString();
        this.type = in.readInt();
        this.uuid = in.readString();
        this.createrName = in.readString();
        this.insertTime = in.readLong();
        this.puid = in.readInt();
        this.isPublic = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.id = in.readInt();
        this.courseId = in.readString();
        this.status = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild one instance and newArray to allocate a typed
     * array of the given size with null slots.
     */
    public static final Creator<ElnoRenClass> CREATOR = new Creator<ElnoRenClass>() {
        @Override
        public ElnoRenClass createFromParcel(Parcel source) {
            return new ElnoRenClass(source);
        }

        @Override
        public ElnoRenClass[] newArray(int size) {
            return new ElnoRenClass[size];
        }
    };
}
