/*
 * Holds one repeating reminder: person ids, week ids, an optional name list, start and end times
 * as strings, an update time, an id, a bbsid and a uuid. It parcels these for passing between
 * Android components. writeToParcel fixes an order of nine values, and both the Parcel constructor
 * used by CREATOR and readFromParcel read that same order, so all three must change together.
 * readFromParcel refills an existing object in place instead of creating a new one.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

//重复提醒实体
public class RemindListBean implements Parcelable {

    private String puids;//人员id
    private String weeks;//提交的周的id
    /**
     * Passes through writeStringArray and createStringArray, so a null array stays null and an
     * empty array comes back empty.
     */
    private String[] namesList;//人员名称列表 备用字段
    private String startTime;//开始时间,提交应为long一个精准时间
    /**
     * This is the only long in the parcel layout. It must be written with writeLong and read with
     * readLong, or every later field would be misplaced.
     */
    private long updateTime;//更新时间
    private String endTime;//结束时间
    private int id;
    private String bbsid;
    private String uuid;// 学生或者老师的uuid

    public RemindListBean() {
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String[] getNamesList() {
        return namesList;
    }

    public String getPuids() {
        return puids;
    }

    public String getStartTime() {
        return startTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getWeeks() {
        return weeks;
    }

    /**
     * Overwrites every field from source using the same sequence as the Parcel constructor. The
     * parcel must be positioned at the start of data written by writeToParcel, or each field picks
     * up a neighbour's bytes.
     */
    public void readFromParcel(Parcel source) {
        this.puids = source.readString();
        this.weeks = source.readString();
        this.namesList = source.createStringArray();
        this.startTime = source.readString();
        this.updateTime = source.readLong();
        this.endTime = source.readString();
        this.id = source.readInt();
        this.bbsid = source.readString();
        this.uuid = source.readString();
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNamesList(String[] namesList) {
        this.namesList = namesList;
    }

    public void setPuids(String puids) {
        this.puids = puids;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    /**
     * Returns 0 because no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is puids, weeks, namesList, startTime, updateTime, endTime, id, bbsid, uuid.
        dest.writeString(this.puids);
        dest.writeString(this.weeks);
        dest.writeStringArray(this.namesList);
        dest.writeString(this.startTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.id);
        dest.writeString(this.bbsid);
        dest.writeString(this.uuid);
    }

    /**
     * Reads the values back in writeToParcel's order. createStringArray sizes namesList from the
     * count that writeStringArray stored; for example, a two-name array is read as the count 2
     * followed by two strings.
     */
    public RemindListBean(Parcel in) {
        this.puids = in.readString();
        this.weeks = in.readString();
        this.namesList = in.createStringArray();
        this.startTime = in.readString();
        this.updateTime = in.readLong();
        this.endTime = in.readString();
        this.id = in.readInt();
        this.bbsid = in.readString();
        this.uuid = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor. newArray only allocates an array of
     * nulls.
     */
    public static final Creator<RemindListBean> CREATOR = new Creator<RemindListBean>() {
        @Override
        public RemindListBean createFromParcel(Parcel source) {
            return new RemindListBean(source);
        }

        @Override
        public RemindListBean[] newArray(int size) {
            return new RemindListBean[size];
        }
    };
}
