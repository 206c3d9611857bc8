/*
 * Holds one record of six fields and carries it through Parcels: an authority string, bbsid, id,
 * puid, and insert and update times. Three paths share one field order. writeToParcel writes it,
 * the Parcel constructor reads it into a new object, and readFromParcel reads it into an existing
 * one. Any change to the fields has to be made in all three.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupAuthorityBean implements Parcelable {

    private String authority;
    private String bbsid;
    private int id;
    private long insertTime;
    /**
     * puid is an int here and goes through readInt and writeInt, while both times are longs.
     */
    private int puid;
    private long updateTime;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthority() {
        return authority;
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

    public int getPuid() {
        return puid;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Refills this instance from a Parcel in the order writeToParcel uses. It overwrites all six
     * fields and leaves the Parcel positioned just after them.
     */
    public void readFromParcel(Parcel source) {
        authority = source.readString();
        bbsid = source.readString();
        id = source.readInt();
        insertTime = source.readLong();
        puid = source.readInt();
        updateTime = source.readLong();
    }

    public void setAuthority(String authority) {
        this.authority = authority;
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

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authority);
        dest.writeString(bbsid);
        dest.writeInt(id);
        dest.writeLong(insertTime);
        dest.writeInt(puid);
        dest.writeLong(updateTime);

    }

    public static final Creator<GroupAuthorityBean> CREATOR = new Creator<GroupAuthorityBean>() {
        @Override
        public GroupAuthorityBean createFromParcel(Parcel source) {
            return new GroupAuthorityBean(source);
        }

        @Override
        public GroupAuthorityBean[] newArray(int size) {
            return new GroupAuthorityBean[size];
        }
    };

    /**
     * Does the same reads as readFromParcel, but at construction time, for CREATOR.
     */
    public GroupAuthorityBean(Parcel in) {
        authority = in.readString();
        bbsid = in.readString();
        id = in.readInt();
        insertTime = in.readLong();
        puid = in.readInt();
        updateTime = in.readLong();
    }

    public GroupAuthorityBean() {
    }


}
