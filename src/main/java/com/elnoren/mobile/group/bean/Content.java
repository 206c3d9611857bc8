/*
 * Describes one folder-like record: ids for the record, its creator and its owner, an owner type,
 * a folder name and path, a status, a sub-item count, an ordering value and an insert time. It
 * only stores these values and moves them across Parcel boundaries; no method derives or checks
 * any of them. writeToParcel and the Parcel constructor share one order of eleven values that
 * mixes long, int and string. A mismatch in type or position would read bytes into the wrong
 * field.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Content implements Parcelable {
    /**
     * cfid, creatorId, norder, inserttime and ownerId are longs, while id, ownerType, status and
     * subsCount are ints. The Parcel calls use writeLong/readLong and writeInt/readInt to match
     * each type.
     */
    private long cfid;
    private long creatorId;
    private String folderName;
    private int id;
    private long norder;
    /**
     * inserttime is kept as a raw long; no unit or conversion is applied here.
     */
    private long inserttime;
    private long ownerId;
    private int ownerType;
    private String path;
    private int status;
    private int subsCount;

    public long getCfid() {
        return cfid;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public long getNorder() {
        return norder;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    public int getSubsCount() {
        return subsCount;
    }

    public void setCfid(long cfid) {
        this.cfid = cfid;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public void setNorder(long norder) {
        this.norder = norder;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubsCount(int subsCount) {
        this.subsCount = subsCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each long takes eight bytes and each int four. The order written here (long, long,
        // string, int, long, long, long, int, string, int, int) is exactly what the constructor
        // must read.
        dest.writeLong(this.cfid);
        dest.writeLong(this.creatorId);
        dest.writeString(this.folderName);
        dest.writeInt(this.id);
        dest.writeLong(this.norder);
        dest.writeLong(this.inserttime);
        dest.writeLong(this.ownerId);
        dest.writeInt(this.ownerType);
        dest.writeString(this.path);
        dest.writeInt(this.status);
        dest.writeInt(this.subsCount);
    }

    /**
     * Leaves ids and counts at 0, and folderName and path null, until they are set.
     */
    public Content() {
    }

    public Content(Parcel in) {
        this.cfid = in.readLong();
        this.creatorId = in.readLong();
        this.folderName = in.readString();
        this.id = in.readInt();
        this.norder = in.readLong();
        this.inserttime = in.readLong();
        this.ownerId = in.readLong();
        this.ownerType = in.readInt();
        this.path = in.readString();
        this.status = in.readInt();
        this.subsCount = in.readInt();
    }

    /**
     * Lets Parcel code rebuild Content objects. newArray returns an array of nulls for the caller
     * to fill.
     */
    public static final Parcelable.Creator<Content> CREATOR = new Parcelable.Creator<Content>() {
        @Override
        public Content createFromParcel(Parcel source) {
            return new Content(source);
        }

        @Override
        public Content[] newArray(int size) {
            return new Content[size];
        }
    };
}
