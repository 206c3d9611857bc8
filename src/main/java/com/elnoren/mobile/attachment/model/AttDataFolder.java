/*
 * Describes one folder: its id, name, type, parent folder id, relation type and attached group or
 * course info. It carries that folder across component boundaries as a Parcelable. The setters
 * fill it. writeToParcel and the Parcel constructor form a matched pair that must keep the same
 * sequence of int, string, int, long, int and nested parcelable.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

public class AttDataFolder implements Parcelable {

    private int folderId;                                       // 目录 id
    private String folderName;                                  // 目录 名称
    private int folderType;                                     // 目录 类型
    /**
     * This is a long while folderId is an int, so a parent id outside the int range can be held
     * here but not as a folderId.
     */
    private long parentFid;                                     // 父级目录 id
    private int shareType;                                      // 关联类型
    private AttGroup groupInfo;                                 // 群组或课程信息

    public AttDataFolder() {
    }

    public int describeContents() {
        return 0;
    }

    public int getFolderId() {
        return this.folderId;
    }

    public String getFolderName() {
        return this.folderName;
    }

    public int getFolderType() {
        return this.folderType;
    }

    public AttGroup getGroupInfo() {
        return this.groupInfo;
    }

    public long getParentFid() {
        return this.parentFid;
    }

    public int getShareType() {
        return this.shareType;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setFolderType(int folderType) {
        this.folderType = folderType;
    }

    public void setGroupInfo(AttGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setParentFid(long parentFid) {
        this.parentFid = parentFid;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    /**
     * Each value is written at a fixed width and position. Reading any of them with a different
     * width, for example readInt for parentFid, would shift every value after it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.folderId);
        dest.writeString(this.folderName);
        dest.writeInt(this.folderType);
        dest.writeLong(this.parentFid);
        dest.writeInt(this.shareType);
        dest.writeParcelable(this.groupInfo, flags);
    }

    /**
     * Framework hook that rebuilds a folder from a Parcel. newArray returns an array of nulls of
     * the given size.
     */
    public static final Creator<AttDataFolder> CREATOR = new Creator<AttDataFolder>() {
        @Override
        public AttDataFolder createFromParcel(Parcel source) {
            return new AttDataFolder(source);
        }

        @Override
        public AttDataFolder[] newArray(int size) {
            return new AttDataFolder[size];
        }
    };

    /**
     * Reads back in the order written by writeToParcel. groupInfo comes back null if null was
     * written, and its class is resolved with AttGroup's class loader.
     */
    public AttDataFolder(Parcel in) {
        this.folderId = in.readInt();
        this.folderName = in.readString();
        this.folderType = in.readInt();
        this.parentFid = in.readLong();
        this.shareType = in.readInt();
        this.groupInfo = in.readParcelable(AttGroup.class.getClassLoader());
    }
}
