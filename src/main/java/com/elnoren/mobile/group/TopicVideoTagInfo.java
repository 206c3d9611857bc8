/*
 * Holds a video tag as a Parcelable tree node: its own fields, a childList of the same type and a
 * rootUuid string. Writing a node writes its eight scalar fields, then its children through
 * writeTypedList, which calls writeToParcel on each child, then rootUuid. Reading mirrors this
 * through createTypedArrayList with this class's CREATOR, so a whole subtree travels depth first
 * in one parcel. A null childList comes back as null rather than as an empty list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicVideoTagInfo implements Parcelable {
    private String bbsid;
    private int id;
    private long insertTime;
    private int sort;
    private String title;
    private long updateTime;
    private String uuid;
    private int tagFlag;
    /**
     * Must form a tree with no cycles, because writeToParcel descends into every child.
     */
    private List<TopicVideoTagInfo>  childList;
    /**
     * Written after the children, so in the parcel it follows the whole subtree below this node.
     */
    private String rootUuid;
    public TopicVideoTagInfo() {
    }
    public String getBbsid() {
        return bbsid;
    }
    public List<TopicVideoTagInfo> getChildList() {
        return childList;
    }
    public int getId() {
        return id;
    }
    public long getInsertTime() {
        return insertTime;
    }

    public String getRootUuid() {
        return rootUuid;
    }
    public int getSort() {
        return sort;
    }
    public int getTagFlag() {
        return tagFlag;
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
    @Override
    public int describeContents() {
        return 0;
    }
    public void readFromParcel(Parcel source) {
        bbsid = source.readString();
        id = source.readInt();
        insertTime = source.readLong();
        sort = source.readInt();
        title = source.readString();
        updateTime = source.readLong();
        uuid = source.readString();
        tagFlag = source.readInt();
        // Each child is built by this class's CREATOR, which calls the Parcel constructor and so
        // reads that child's own children before control returns here.
        childList = source.createTypedArrayList(TopicVideoTagInfo.CREATOR);
        // Read only after the entire child subtree, matching writeToParcel.
        rootUuid = source.readString();
    }
    public void setBbsid(String pBbsid) {
        bbsid = pBbsid;
    }
    public void setChildList(List<TopicVideoTagInfo> pChildList) {
        childList = pChildList;
    }
    public void setId(int pId) {
        id = pId;
    }
    public void setInsertTime(long pInsertTime) {
        insertTime = pInsertTime;
    }

    public void setRootUuid(String pRootUuid) {
        rootUuid = pRootUuid;
    }
    public void setSort(int pSort) {
        sort = pSort;
    }
    public void setTagFlag(int pTagFlag) {
        tagFlag = pTagFlag;
    }
    public void setTitle(String pTitle) {
        title = pTitle;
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
        dest.writeInt(sort);
        dest.writeString(title);
        dest.writeLong(updateTime);
        dest.writeString(uuid);
        dest.writeInt(tagFlag);
        // For a node with two leaf children, the parcel holds this node's eight fields, a count of
        // 2, then each child's eight fields, its null-list marker and its rootUuid, and finally
        // this node's rootUuid.
        dest.writeTypedList(childList);
        dest.writeString(rootUuid);
    }
    public static final Parcelable.Creator<TopicVideoTagInfo> CREATOR = new Parcelable.Creator<TopicVideoTagInfo>() {
        @Override
        public TopicVideoTagInfo createFromParcel(Parcel source) {
            return new TopicVideoTagInfo(source);
        }
        @Override
        public TopicVideoTagInfo[] newArray(int size) {
            return new TopicVideoTagInfo[size];
        }
    };

    /**
     * Called by CREATOR; it must stay in step with readFromParcel and writeToParcel.
     */
    public TopicVideoTagInfo(Parcel source) {
        bbsid = source.readString();
        id = source.readInt();
        insertTime = source.readLong();
        sort = source.readInt();
        title = source.readString();
        updateTime = source.readLong();
        uuid = source.readString();
        tagFlag = source.readInt();
        childList = source.createTypedArrayList(TopicVideoTagInfo.CREATOR);
        rootUuid = source.readString();
    }
}
