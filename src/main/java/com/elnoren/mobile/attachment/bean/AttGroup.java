/*
 * Describes a group, with its ids, name, creator, creation time, deptId and a list of avatar
 * strings, and makes it parcelable for passing between components. writeToParcel flattens the
 * eight fields, and the Parcel constructor reached through CREATOR restores them in the same
 * order. That order differs from the declaration order because avatars is written fourth.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttGroup implements Parcelable {

    private String id;
    private String bbsId;
    private String name;
    private String creatorId;
    private String creatorName;
    private long createTime;
    private int deptId;
    private List<String> avatars;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBbsId() {
        return bbsId;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public List<String> getAvatars() {
        return avatars;
    }

    public void setAvatars(List<String> avatars) {
        this.avatars = avatars;
    }

    public AttGroup() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttGroup> CREATOR = new Creator<AttGroup>() {
        @Override
        public AttGroup createFromParcel(Parcel in) {
            return new AttGroup(in);
        }

        @Override
        public AttGroup[] newArray(int size) {
            return new AttGroup[size];
        }
    };

    /**
     * The mixed types make the order essential: createTime is a long and deptId an int, so each
     * must be read with the matching readLong or readInt at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.bbsId);
        dest.writeString(this.name);
        dest.writeStringList(this.avatars);
        dest.writeString(this.creatorId);
        dest.writeString(this.creatorName);
        dest.writeLong(this.createTime);
        dest.writeInt(this.deptId);
    }

    /**
     * Follows writeToParcel step for step; createStringArrayList builds a list for avatars, or
     * returns null when a null list was written.
     */
    public AttGroup(Parcel in) {
        this.id = in.readString();
        this.bbsId = in.readString();
        this.name = in.readString();
        this.avatars = in.createStringArrayList();
        this.creatorId = in.readString();
        this.creatorName = in.readString();
        this.createTime = in.readLong();
        this.deptId = in.readInt();
    }
}
