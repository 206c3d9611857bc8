/*
 * Parcelable record of a deleted topic, as the class comment says. It holds a board id, the
 * content as a TopicFolderAndTopic, the creator, data type, folder id and id. It also holds an
 * insert time, operator, tags, the deletion reason and a photo. The accessors only get and set
 * fields. writeToParcel and the Parcel constructor go through the eleven fields in one shared
 * order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题回收站
 */
public class TopicRecycleInfo implements Parcelable {

    private String bbsid;
    private TopicFolderAndTopic content;
    private String createrPuid;
    private String dataType;
    private String folderId;
    /**
     * Boxed Long, so an id can be absent (null), unlike the primitive insert_time.
     */
    private Long id;
    private long insert_time;
    private String operator;
    private String tags;
    private String reason;//删除话题的原因
    private String photo;

    public TopicRecycleInfo() {
    }

    public String getBbsid() {
        return bbsid;
    }

    public TopicFolderAndTopic getContent() {
        return content;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getDataType() {
        return dataType;
    }

    public String getFolderId() {
        return folderId;
    }

    public Long getId() {
        return id;
    }

    public long getInsert_time() {
        return insert_time;
    }

    public String getOperator() {
        return operator;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReason() {
        return reason;
    }

    public String getTags() {
        return tags;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setContent(TopicFolderAndTopic content) {
        this.content = content;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInsert_time(long insert_time) {
        this.insert_time = insert_time;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bbsid);
        // The nested content is written with its class name, so a null value is allowed.
        dest.writeParcelable(this.content, flags);
        dest.writeString(this.createrPuid);
        dest.writeString(this.dataType);
        dest.writeString(this.folderId);
        // writeValue writes a type tag before the value, so a null id comes back as null.
        dest.writeValue(this.id);
        dest.writeLong(this.insert_time);
        dest.writeString(this.operator);
        dest.writeString(this.tags);
        // photo is written before reason, though reason is declared first. The constructor reads
        // in this same order.
        dest.writeString(this.photo);
        dest.writeString(this.reason);
    }

    /**
     * Must read each field in the exact order writeToParcel writes it, or the strings would land
     * in the wrong fields.
     */
    public TopicRecycleInfo(Parcel in) {
        this.bbsid = in.readString();
        this.content = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        this.createrPuid = in.readString();
        this.dataType = in.readString();
        this.folderId = in.readString();
        // readValue returns Object, so the cast restores the Long, or null if null was written.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.insert_time = in.readLong();
        this.operator = in.readString();
        this.tags = in.readString();
        this.photo = in.readString();
        this.reason = in.readString();
    }

    public static final Parcelable.Creator<TopicRecycleInfo> CREATOR = new Parcelable.Creator<TopicRecycleInfo>() {
        @Override
        public TopicRecycleInfo createFromParcel(Parcel source) {
            return new TopicRecycleInfo(source);
        }

        @Override
        public TopicRecycleInfo[] newArray(int size) {
            return new TopicRecycleInfo[size];
        }
    };
}
