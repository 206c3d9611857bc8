/*
 * Models a micro course (cover, title, description, creator name, puid and uuid strings, link,
 * page, praise and read counts, status, and three long time values) as a Parcelable value object.
 * Getters and setters copy fields without any checks. writeToParcel and the Parcel constructor
 * share a fourteen-value layout in declaration order that mixes strings, ints and longs. Both
 * sides must therefore change together.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MicroCourse implements Parcelable {
    private String cover;
    /**
     * The three time fields are kept as raw long values, and nothing in this class converts or
     * formats them.
     */
    private long insertTime;
    private long lastedTime;
    private int pageCount;
    private int praiseCount;
    private String puid;
    private int readCount;
    private int status;
    private String title;
    private long updateTime;
    private String url;
    private String uuid;
    private String createrName;
    private String description;

    /**
     * Reads in writeToParcel's order. The time fields use readLong and the counts use readInt, and
     * mixing up the 8-byte and 4-byte widths would misalign every later field.
     */
    public MicroCourse(Parcel in) {
        this.cover = in.readString();
        this.insertTime = in.readLong();
        this.lastedTime = in.readLong();
        this.pageCount = in.readInt();
        this.praiseCount = in.readInt();
        this.puid = in.readString();
        this.readCount = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
        this.updateTime = in.readLong();
        this.url = in.readString();
        this.uuid = in.readString();
        this.createrName = in.readString();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCover() {
        return cover;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getDescription() {
        return description;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getLastedTime() {
        return lastedTime;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public String getPuid() {
        return puid;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Counts and times start at 0 and strings at null.
     */
    public MicroCourse() {
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setLastedTime(long lastedTime) {
        this.lastedTime = lastedTime;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout is a string, two longs, two ints, a string, two ints, a string, a long, then
        // four strings. Appending new fields at the end of both this method and the constructor
        // keeps earlier positions unchanged.
        dest.writeString(cover);
        dest.writeLong(insertTime);
        dest.writeLong(lastedTime);
        dest.writeInt(pageCount);
        dest.writeInt(praiseCount);
        dest.writeString(puid);
        dest.writeInt(readCount);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeLong(updateTime);
        dest.writeString(url);
        dest.writeString(uuid);
        dest.writeString(createrName);
        dest.writeString(description);
    }

    /**
     * Entry point Android uses to unparcel MicroCourse. newArray returns an array of nulls.
     */
    public static final Creator<MicroCourse> CREATOR = new Creator<MicroCourse>() {
        @Override
        public MicroCourse createFromParcel(Parcel source) {
            return new MicroCourse(source);
        }

        @Override
        public MicroCourse[] newArray(int size) {
            return new MicroCourse[size];
        }
    };
}
