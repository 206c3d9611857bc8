/*
 * Carries one group record across Android components through Parcel: creator details, a creation
 * time, a photo list and several text fields. writeToParcel and the Parcel constructor handle the
 * nine fields in the same order, and the getters and setters expose them directly.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResGroup implements Parcelable {
    private String id;//群id
    private String createRealName;//创建人的真实姓名
    private String sinfo;//学校信息
    private long createTime;
    private String bbsid;
    private List<String> photoList;
    private String name;
    private String createrId;
    private String summary;//描述

    /**
     * Reads in the write order. createStringArrayList pairs with writeStringList, so a null photo
     * list comes back null and an empty one comes back as a new empty list.
     */
    public ResGroup(Parcel source) {
        id = source.readString();
        createRealName = source.readString();
        sinfo = source.readString();
        createTime = source.readLong();
        bbsid = source.readString();
        photoList = source.createStringArrayList();
        name = source.readString();
        createrId = source.readString();
        summary = source.readString();

    }

    /**
     * Used by the Parcel framework to rebuild groups; newArray only allocates null slots.
     */
    public static final Creator<ResGroup> CREATOR = new Creator<ResGroup>() {
        @Override
        public ResGroup createFromParcel(Parcel source) {
            return new ResGroup(source);
        }

        @Override
        public ResGroup[] newArray(int size) {
            return new ResGroup[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(createRealName);
        dest.writeString(sinfo);
        dest.writeLong(createTime);
        dest.writeString(bbsid);
        // The list is written with its length first, so the reader must use a matching list call
        // at this same position.
        dest.writeStringList(photoList);
        dest.writeString(name);
        dest.writeString(createrId);
        dest.writeString(summary);

    }

    /**
     * Leaves every field null, or 0 for createTime, until the setters fill it.
     */
    public ResGroup() {
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this group.
     */
    public List<String> getPhotoList() {
        return photoList;
    }

    public String getSinfo() {
        return sinfo;
    }

    public String getSummary() {
        return summary;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


}
