/*
 * Holds two int status values, one for notices and one for folders, and copies them through a
 * Parcel with noticeStatus first. The only constructor takes a Parcel, so an instance starts from
 * parcel data and can then be changed with the setters.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncDataInfo implements Parcelable {

    private int noticeStatus;//notice的状态
    private int folderStatus;//folder的状态

    /**
     * Reads noticeStatus before folderStatus, matching writeToParcel; swapping the order on either
     * side alone exchanges the two values.
     */
    public SyncDataInfo(Parcel in) {
        noticeStatus = in.readInt();
        folderStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFolderStatus() {
        return folderStatus;
    }

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public void setFolderStatus(int folderStatus) {
        this.folderStatus = folderStatus;
    }

    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.noticeStatus);
        dest.writeInt(this.folderStatus);
    }

    public static final Creator<SyncDataInfo> CREATOR = new Creator<SyncDataInfo>() {
        @Override
        public SyncDataInfo createFromParcel(Parcel in) {
            return new SyncDataInfo(in);
        }

        @Override
        public SyncDataInfo[] newArray(int size) {
            return new SyncDataInfo[size];
        }
    };
}
