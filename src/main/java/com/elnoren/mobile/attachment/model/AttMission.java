/*
 * Carries a shared task as a Parcelable: logo, creation time, category, creator id, share link,
 * title, id, notice id and content. The fields are populated through the setters. writeToParcel
 * writes nine values of mixed widths in a fixed order, and the Parcel constructor reads the same
 * nine in that order. Unlike the task's own id, the creator id and notice id are ints, so their
 * wire positions use writeInt and readInt.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AttMission implements Parcelable {
    private String alogo;           // 任务 logo
    private long createTime;        // 创建时间
    private int atype;              // 任务分类
    /**
     * Held as an int, not a string, so it is written with writeInt and must be read with readInt.
     */
    private int creatorId;          // 创建者 id
    private String shareUrl;        // 分享链接
    private String title;           // 标题
    private String aid;             // id
    private int noticeId;           // 通知消息 id
    private String content;         // 内容

    public AttMission() {
    }

    public int describeContents() {
        return 0;
    }

    public String getAid() {
        return this.aid;
    }

    public String getAlogo() {
        return this.alogo;
    }

    public int getAtype() {
        return this.atype;
    }

    public String getContent() {
        return this.content;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getCreatorId() {
        return this.creatorId;
    }

    public int getNoticeId() {
        return this.noticeId;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAlogo(String alogo) {
        this.alogo = alogo;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The sequence is string, long, int, int, string, string, string, int, string. Any change in
     * order or width on one side shifts every later field on the other side without raising an
     * error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alogo);
        dest.writeLong(this.createTime);
        dest.writeInt(this.atype);
        dest.writeInt(this.creatorId);
        dest.writeString(this.shareUrl);
        dest.writeString(this.title);
        dest.writeString(this.aid);
        dest.writeInt(this.noticeId);
        dest.writeString(this.content);
    }

    /**
     * Framework hook that rebuilds tasks from a Parcel. newArray returns an array of nulls.
     */
    public static final Creator<AttMission> CREATOR = new Creator<AttMission>() {
        public AttMission createFromParcel(Parcel source) {
            return new AttMission(source);
        }

        public AttMission[] newArray(int size) {
            return new AttMission[size];
        }
    };

    /**
     * Reads the nine values in exactly the order writeToParcel wrote them. String fields that were
     * null come back as null.
     */
    public AttMission(Parcel in) {
        this.alogo = in.readString();
        this.createTime = in.readLong();
        this.atype = in.readInt();
        this.creatorId = in.readInt();
        this.shareUrl = in.readString();
        this.title = in.readString();
        this.aid = in.readString();
        this.noticeId = in.readInt();
        this.content = in.readString();
    }
}
