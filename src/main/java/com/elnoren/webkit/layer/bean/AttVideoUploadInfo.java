/*
 * Carries one upload progress report for a video attachment: object id, current and total
 * progress, a status code and file size. AttDomViewManager.updateUploadProgress builds one per
 * matching view and hands it to that view. All fields are public and mutable; the parcel form
 * writes them in declaration order and the Parcel constructor reads them back in the same order.
 */
package com.elnoren.webkit.layer.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AttVideoUploadInfo implements Parcelable {

    public String id;//唯一标识
    public long curProgress; //上传进度
    /**
     * Kept apart from totalSize; nothing in this class relates the progress pair to the file size.
     */
    public long totalProgress;
    /**
     * Stored as passed in; AttUploadStatus defines codes 1 to 3, but no value is checked here.
     */
    public int status;
    public long totalSize; //文件总大小


    public AttVideoUploadInfo(String id, long progress, long total, int status, long totalSize) {
        this.id = id;
        this.curProgress = progress;
        this.totalProgress = total;
        this.status = status;
        this.totalSize = totalSize;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.curProgress);
        dest.writeLong(this.totalProgress);
        dest.writeInt(this.status);
        dest.writeLong(this.totalSize);
    }

    public AttVideoUploadInfo(Parcel in) {
        this.id = in.readString();
        this.curProgress = in.readLong();
        this.totalProgress = in.readLong();
        this.status = in.readInt();
        this.totalSize = in.readLong();
    }

    public static final Parcelable.Creator<AttVideoUploadInfo> CREATOR = new Parcelable.Creator<AttVideoUploadInfo>() {
        @Override
        public AttVideoUploadInfo createFromParcel(Parcel source) {
            return new AttVideoUploadInfo(source);
        }

        @Override
        public AttVideoUploadInfo[] newArray(int size) {
            return new AttVideoUploadInfo[size];
        }
    };
}
