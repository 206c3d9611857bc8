/*
 * Carries one plan record (content, title, course id, puid, uuid, creator name, status, type and
 * two long timestamps) and sends it through a Parcel. The class declares only the Parcel
 * constructor, so Java provides no no-argument one. Instances are built from a Parcel, normally
 * through CREATOR. The setters then let callers change individual fields.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TeachPlan implements Parcelable {
    private String content;
    private String title;
    private String courseId;
    private String puid;
    private String uuid;
    private String createrName;
    private int status;
    private int type;

    private long updateTime;
    private long insertTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) { this.courseId = courseId; }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) { this.puid = puid; }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The accessor pair is named getCreateName and setCreateName, but it reads and writes the
     * field createrName.
     */
    public String getCreateName() {
        return createrName;
    }
    public void setCreateName(String createName) {
        createrName = createName;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order does not follow the declaration order: insertTime goes right after puid, and
     * updateTime, uuid and createrName come last. The constructor reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(courseId);
        dest.writeString(puid);
        dest.writeLong(insertTime);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeString(createrName);
    }

    public static final Parcelable.Creator<TeachPlan> CREATOR = new Parcelable.Creator<TeachPlan>() {
        @Override
        public TeachPlan createFromParcel(Parcel in) {
            return new TeachPlan(in);
        }

        @Override
        public TeachPlan[] newArray(int size) {
            return new TeachPlan[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. Values are read by position only, so swapping, for
     * example, the insertTime and updateTime reads would silently exchange the two timestamps.
     * Removing a string would shift every later string one slot.
     */
    public TeachPlan(Parcel in) {
        this.content = in.readString();
        this.title = in.readString();
        this.courseId = in.readString();
        this.puid = in.readString();
        this.insertTime = in.readLong();
        this.status = in.readInt();
        this.type = in.readInt();
        this.updateTime = in.readLong();
        this.uuid = in.readString();
        this.createrName = in.readString();
    }
}
