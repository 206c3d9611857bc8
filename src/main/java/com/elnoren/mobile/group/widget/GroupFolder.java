/*
 * Holds one group folder entry, with its metadata and member groups, and makes it Parcelable so it
 * can be passed in an Intent or Bundle. writeToParcel and the Parcel constructor must handle the
 * eleven fields in exactly the same order, so adding a field means adding it at the same position
 * in both.
 */
package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;

import java.util.List;

public class GroupFolder implements Parcelable {

    /**
     * Parcelable requires this CREATOR. It rebuilds instances through the Parcel constructor and
     * allocates typed arrays when arrays are unparceled.
     */
    public static final Creator<GroupFolder> CREATOR = new Creator<GroupFolder>() {

        @Override
        public GroupFolder createFromParcel(Parcel source) {
            return new GroupFolder(source);
        }

        @Override
        public GroupFolder[] newArray(int size) {
            return new GroupFolder[size];
        }

    };
    private int count;
    private String createTime;
    private long id;
    private String name;
    private int pid;
    private int uid;
    private String updateTime;
    private int unReadMsgCount;
    private int sort;
    private int isFolder;
    private List<Group> list;

    public GroupFolder() {
    }

    /**
     * Builds a folder from caller-chosen values. count, the two time strings, pid, uid and the
     * unread count stay at 0 or null.
     */
    public GroupFolder(long id, int isFolder, String name, int sort, List<Group> list) {
        super();
        this.id = id;
        this.isFolder = isFolder;
        this.name = name;
        this.sort = sort;
        this.list = list;
    }

    public GroupFolder(Parcel in) {
        this.count = in.readInt();
        this.createTime = in.readString();
        this.id = in.readLong();
        this.name = in.readString();
        this.pid = in.readInt();
        this.uid = in.readInt();
        this.updateTime = in.readString();
        this.unReadMsgCount = in.readInt();
        this.sort = in.readInt();
        this.isFolder = in.readInt();
        // Group.CREATOR must read what Group's own writeToParcel wrote. A null list written by
        // writeTypedList comes back as null here.
        list = in.createTypedArrayList(Group.CREATOR);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getCount() {
        return count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public List<Group> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public int getSort() {
        return sort;
    }

    public int getUid() {
        return uid;
    }

    public int getUnReadMsgCount() {
        return unReadMsgCount;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setList(List<Group> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }


    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    /**
     * Negative counts are clamped; for example, -3 is stored as 0 and 5 stays 5. The Parcel
     * constructor assigns the field directly and does not go through this clamp.
     */
    public void setUnReadMsgCount(int unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount < 0 ? 0 : unReadMsgCount;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.count);
        dest.writeString(this.createTime);
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.pid);
        dest.writeInt(this.uid);
        dest.writeString(this.updateTime);
        dest.writeInt(this.unReadMsgCount);
        dest.writeInt(this.sort);
        dest.writeInt(this.isFolder);
        // The list is written last, matching the last read in the Parcel constructor.
        dest.writeTypedList(list);
    }
}
