/*
 * Records one tag as a Parcelable: an int id, a bbsid string, the name, the uuid, insert and
 * update times as longs, and an int isActive. TopicTagLists uses this class as its element type
 * and rebuilds each entry through CREATOR. The field order in writeToParcel sets the parcel
 * layout, and readFromParcel and the Parcel constructor repeat it step by step, so a change to any
 * one of the three must be made to all of them.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicTagsInfo implements Parcelable {
    private String bbsid;
    private int id;
    private long insertTime;
    private String name;
    private long updateTime;
    private String uuid;
    /**
     * Kept as an int and written last in the parcel; its getter and setter sit at the end of the
     * class.
     */
    private int isActive;
    public TopicTagsInfo() {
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
    public String getName() {
        return name;
    }
    public long getUpdateTime() {
        return updateTime;
    }
    public String getUuid() {
        return uuid;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills an existing object in place. Types matter as much as order: reading an int where a
     * long was written would shift every later field.
     */
    public void readFromParcel(Parcel source) {
        bbsid = source.readString();
        id = source.readInt();
        insertTime = source.readLong();
        name = source.readString();
        updateTime = source.readLong();
        uuid = source.readString();
        isActive = source.readInt();
    }

    public void setBbsid(String pBbsid) {
        bbsid = pBbsid;
    }
    public void setId(int pId) {
        id = pId;
    }
    public void setInsertTime(long pInsertTime) {
        insertTime = pInsertTime;
    }
    public void setName(String pName) {
        name = pName;
    }
    public void setUpdateTime(long pUpdateTime) {
        updateTime = pUpdateTime;
    }
    public void setUuid(String pUuid) {
        uuid = pUuid;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bbsid);
        dest.writeInt(id);
        dest.writeLong(insertTime);
        dest.writeString(name);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeInt(isActive);
    }
    /**
     * createTypedArrayList in TopicTagLists uses this to rebuild each element.
     */
    public static final Parcelable.Creator<TopicTagsInfo> CREATOR = new Parcelable.Creator<TopicTagsInfo>() {
        @Override
        public TopicTagsInfo createFromParcel(Parcel source) {
            return new TopicTagsInfo(source);
        }
        @Override
        public TopicTagsInfo[] newArray(int size) {
            return new TopicTagsInfo[size];
        }
    };

    /**
     * Called by CREATOR; it mirrors readFromParcel field for field.
     */
    public TopicTagsInfo(Parcel source) {
        bbsid = source.readString();
        id = source.readInt();
        insertTime = source.readLong();
        name = source.readString();
        updateTime = source.readLong();
        uuid = source.readString();
        isActive = source.readInt();
    }
    public int getIsActive() {
        return isActive;
    }
    public void setIsActive(int pIsActive) {
        isActive = pIsActive;
    }
}
