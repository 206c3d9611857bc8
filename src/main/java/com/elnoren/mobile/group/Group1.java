/*
 * Describes one group as a bean with getters and setters and lets it cross component boundaries as
 * a Parcelable. The no-argument constructor starts id and bbsid as empty strings and status_join
 * as 1; all other fields keep Java defaults until set. writeToParcel writes every field in one
 * fixed order, and the private Parcel constructor, reachable only through CREATOR, reads them back
 * in that same order. The two sequences must therefore always be changed together.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Group1 implements Parcelable {

    private int fid;
    /**
     * createTime, lastUpdateTime, nowTime and folderId are longs parcelled with
     * writeLong/readLong. Changing the type of any of them means changing both parcel methods at
     * the same position.
     */
    private long createTime;
    private String logo;
    private int ispublic;
    private String ispublicName;
    private String createRealName;
    private long lastUpdateTime;
    private int topic_Count;
    /**
     * Travels as its own nested Parcelable, so it comes back null after unparcelling if it was
     * null when written.
     */
    private GroupAuth groupAuth;
    /**
     * Starts as an empty string rather than null for objects built in code. An unparcelled
     * instance gets whatever string was written, which can be null.
     */
    private String id = "";
    private int mem_count;
    private String name;
    private String createrId;
    private LastTopic lastTopic;
    private String bbsid = "";
    /**
     * Defaults to 1 for objects built with the no-argument constructor. Parcelling carries the
     * current value, so this default does not apply to unparcelled objects.
     */
    private int status_join = 1;
    private int groupUnReadMsgCount;

    private long nowTime;
    /**
     * The setter stores the caller's list reference as is, so later changes to that list show
     * through getPhotoList.
     */
    private List<String> photoList;
    private int top;
    private GroupImage logo_img;
    private int source;
    private int joinState;
    private int stype;
    private String sinfo;
    private int check;
    private int isCheck;
    private long folderId;
    private int sort;
    /**
     * Last value in the parcel layout. A new field is simplest to add after it, in both
     * writeToParcel and the Parcel constructor.
     */
    private int isFolder;

    public String getBbsid() {
        return bbsid;
    }

    public int getCheck() {
        return check;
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

    public int getFid() {
        return fid;
    }

    public long getFolderId() {
        return folderId;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public int getGroupUnReadMsgCount() {
        return groupUnReadMsgCount;
    }

    public String getId() {
        return id;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public int getIspublic() {
        return ispublic;
    }

    public String getIspublicName() {
        return ispublicName;
    }

    public int getJoinState() {
        return joinState;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getLogo() {
        return logo;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public int getMem_count() {
        return mem_count;
    }

    public String getName() {
        return name;
    }

    public long getNowTime() {
        return nowTime;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public String getSinfo() {
        return sinfo;
    }

    public int getSort() {
        return sort;
    }

    public int getSource() {
        return source;
    }

    public int getStatus_join() {
        return status_join;
    }

    public int getStype() {
        return stype;
    }

    public int getTop() {
        return top;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCheck(int check) {
        this.check = check;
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

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
        this.groupUnReadMsgCount = groupUnReadMsgCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setIspublic(int ispublic) {
        this.ispublic = ispublic;
    }

    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    /**
     * Builds an empty instance to be filled with setters before use or parcelling.
     */
    public Group1() {
    }

    /**
     * Private so that unparcelling goes through CREATOR. It reads 30 values in the same sequence
     * writeToParcel writes them, and any mismatch in order or type shifts every field that
     * follows.
     */
    private Group1(Parcel in) {
        fid = in.readInt();
        createTime = in.readLong();
        logo = in.readString();
        ispublic = in.readInt();
        ispublicName = in.readString();
        createRealName = in.readString();
        lastUpdateTime = in.readLong();
        topic_Count = in.readInt();
        // Nested objects use their own class loaders so the parcel can locate each type's CREATOR.
        groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        id = in.readString();
        mem_count = in.readInt();
        name = in.readString();
        createrId = in.readString();
        lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        bbsid = in.readString();
        status_join = in.readInt();
        groupUnReadMsgCount = in.readInt();
        nowTime = in.readLong();
        // A fresh ArrayList is created first because readList fills an existing list rather than
        // returning one.
        photoList = new ArrayList<String>();
        in.readList(photoList, Group.class.getClassLoader());
        top = in.readInt();
        logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        source = in.readInt();
        joinState = in.readInt();
        stype = in.readInt();
        sinfo = in.readString();
        check = in.readInt();
        isCheck = in.readInt();
        folderId = in.readLong();
        sort = in.readInt();
        isFolder = in.readInt();
    }


    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout shared with the Parcel constructor. Note that groupAuth
        // and lastTopic sit among the primitives, the photo list follows nowTime, and logo_img
        // comes after top.
        dest.writeInt(fid);
        dest.writeLong(createTime);
        dest.writeString(logo);
        dest.writeInt(ispublic);
        dest.writeString(ispublicName);
        dest.writeString(createRealName);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(topic_Count);
        dest.writeParcelable(groupAuth, 0);
        dest.writeString(id);
        dest.writeInt(mem_count);
        dest.writeString(name);
        dest.writeString(createrId);
        dest.writeParcelable(lastTopic, 0);
        dest.writeString(bbsid);
        dest.writeInt(status_join);
        dest.writeInt(groupUnReadMsgCount);
        dest.writeLong(nowTime);
        // writeList writes each element together with its type tag, which the constructor's
        // readList decodes back into strings.
        dest.writeList(photoList);
        dest.writeInt(top);
        dest.writeParcelable(logo_img, flags);
        dest.writeInt(source);
        dest.writeInt(joinState);
        dest.writeInt(stype);
        dest.writeString(sinfo);
        dest.writeInt(check);
        dest.writeInt(isCheck);
        dest.writeLong(folderId);
        dest.writeInt(sort);
        dest.writeInt(isFolder);
    }

    /**
     * Parcel and Intent APIs call createFromParcel to rebuild a Group1; newArray returns an array
     * of nulls of the requested size.
     */
    public static final Creator<Group1> CREATOR = new Creator<Group1>() {
        @Override
        public Group1 createFromParcel(Parcel in) {
            return new Group1(in);
        }

        @Override
        public Group1[] newArray(int size) {
            return new Group1[size];
        }
    };
}
