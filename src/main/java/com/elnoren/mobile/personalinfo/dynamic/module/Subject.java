/*
 * Plain data model for a subject record, filled from JSON by Gson through its private fields and
 * passed between Android components as a Parcelable. writeToParcel flattens every field into a
 * Parcel, and the Subject(Parcel) constructor reads them back in the same order. Android calls the
 * CREATOR field to rebuild instances and arrays. The no-argument constructor leaves every field at
 * its Java default (null, 0 or false) until setters or Gson fill it. The getters and setters read
 * and write the fields directly, with no checks.
 */
package com.elnoren.mobile.personalinfo.dynamic.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Subject implements Parcelable {

    public Subject() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the parcel needs no special
        // content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format. Subject(Parcel) must read the same types in
        // exactly this sequence, so adding, removing or reordering a field means changing both
        // methods together; otherwise every later value is read from the wrong position.
        dest.writeString(author);
        dest.writeInt(collection);
        dest.writeInt(comment);
        dest.writeString(courseIdentifier);
        dest.writeString(course_Id);
        dest.writeString(coverUrl);
        dest.writeLong(createTime);
        dest.writeString(creatorId);
        dest.writeString(fid);
        dest.writeInt(forward);
        dest.writeString(id);
        dest.writeLong(lastModifyTime);
        dest.writeInt(level);
        dest.writeString(name);
        dest.writeString(parentId);
        // Each boolean is stored as one byte, 1 for true and 0 for false. The reading constructor
        // turns any non-zero byte back into true.
        dest.writeByte((byte) (privates ? 1 : 0));
        dest.writeLong(publishTime);
        dest.writeByte((byte) (published ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(subjectType);
        dest.writeInt(type);
    }

    /**
     * Android finds this field by its name when unparcelling, so it must stay public, static and
     * named CREATOR. newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Subject> CREATOR = new Parcelable.Creator<Subject>() {
        @Override
        public Subject createFromParcel(Parcel in) {
            return new Subject(in);
        }

        @Override
        public Subject[] newArray(int size) {
            return new Subject[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field. For example, the sixteenth value read is the privates
     * byte, so a parcel written in a different order would silently shift every later value.
     */
    public Subject(Parcel in) {
        author = in.readString();
        collection = in.readInt();
        comment = in.readInt();
        courseIdentifier = in.readString();
        course_Id = in.readString();
        coverUrl = in.readString();
        createTime = in.readLong();
        creatorId = in.readString();
        fid = in.readString();
        forward = in.readInt();
        id = in.readString();
        lastModifyTime = in.readLong();
        level = in.readInt();
        name = in.readString();
        parentId = in.readString();
        privates = in.readByte() != 0;
        publishTime = in.readLong();
        published = in.readByte() != 0;
        status = in.readInt();
        subjectType = in.readString();
        type = in.readInt();
    }

    public String getAuthor() {
        return author;
    }

    public int getCollection() {
        return collection;
    }

    public int getComment() {
        return comment;
    }

    public String getCourseIdentifier() {
        return courseIdentifier;
    }

    public String getCourse_Id() {
        return course_Id;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getFid() {
        return fid;
    }

    public int getForward() {
        return forward;
    }

    public String getId() {
        return id;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }

    public boolean isPrivates() {
        return privates;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public boolean isPublished() {
        return published;
    }

    public int getStatus() {
        return status;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public int getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setCourseIdentifier(String courseIdentifier) {
        this.courseIdentifier = courseIdentifier;
    }

    public void setCourse_Id(String course_Id) {
        this.course_Id = course_Id;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPrivates(boolean privates) {
        this.privates = privates;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setType(int type) {
        this.type = type;
    }

    //作者
    private String author;
    //收藏数
    private int collection;
    //评论数
    private int comment;
    //课程标识
    private String courseIdentifier;
    //课程id
    private String course_Id;
    //封面url
    private String coverUrl;
    //创建时间
    private long createTime;
    //创建人
    private String creatorId;
    private String fid;
    //转发数
    private int forward;
    //id
    private String id;
    //最后修改时间
    private long lastModifyTime;
    //层级
    private int level;
    //名字
    private String name;
    //父id
    private String parentId;

    /**
     * Maps the JSON key "private" onto this field, because private is a reserved word in Java and
     * cannot be used as a field name. For every other field here, Gson uses the field name as the
     * key.
     */
    @SerializedName("private")
    private boolean privates;
    //发布时间
    private long publishTime;
    private boolean published;
    //状态
    private int status;
    //类型
    private String subjectType;
    //类型
    private int type;

}
