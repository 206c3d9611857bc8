/*
 * Describes one label used to group videos, with its ids, title, sort value and timestamps, and
 * carries it through Parcel. The Parcel constructor reads the seven fields in the exact order and
 * types that writeToParcel writes them: bbsid, id, uuid, title, sort, insertTime, updateTime.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoLabel implements Parcelable {

    private String bbsid;
    /**
     * Numeric id, parcelled as an int between the two strings bbsid and uuid.
     */
    private int id; // 主键id
    private String uuid; // 主键, 分组
    private String title; // 对应文章栏目标签
    /**
     * Only stored and parcelled here; this class does no sorting with it.
     */
    private int sort; // 排序
    private long insertTime;
    private long updateTime;

    public VideoLabel() {
    }

    public VideoLabel(Parcel in) {
        bbsid = in.readString();
        id = in.readInt();
        uuid = in.readString();
        title = in.readString();
        sort = in.readInt();
        insertTime = in.readLong();
        updateTime = in.readLong();
    }

    /**
     * Used by VideoLabelData to rebuild its list through createTypedArrayList.
     */
    public static final Creator<VideoLabel> CREATOR = new Creator<VideoLabel>() {
        @Override
        public VideoLabel createFromParcel(Parcel in) {
            return new VideoLabel(in);
        }

        @Override
        public VideoLabel[] newArray(int size) {
            return new VideoLabel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getSort() {
        return sort;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or every
     * later read shifts and returns wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeInt(sort);
        dest.writeLong(insertTime);
        dest.writeLong(updateTime);
    }
}
