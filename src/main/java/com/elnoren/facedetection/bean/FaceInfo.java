/*
 * Parcelable carrier for face-recognition info: an upload flag and an update-status flag stored as
 * ints, plus a string holding collected data. It has only getters and setters. The Parcel layout
 * is int, string, int, and the constructor reading a Parcel must keep that order.
 */
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人脸识别信息
 */
public class FaceInfo implements Parcelable {

    /**
     * 是否开启上传
     */
    private int openUpload;

    /**
     * 收集的图片相关-FaceLogStr
     */
    private String collectedObjectStr;

    /**
     * 是否更新人脸识别信息
     */
    private int updateFaceStatus;

    /**
     * All fields start at 0 or null until the setters run.
     */
    public FaceInfo() {

    }

    public String getCollectedObjectStr() {
        return collectedObjectStr;
    }

    public int getOpenUpload() {
        return openUpload;
    }

    public int getUpdateFaceStatus() {
        return updateFaceStatus;
    }

    public void setCollectedObjectStr(String collectedObjectStr) {
        this.collectedObjectStr = collectedObjectStr;
    }

    public void setOpenUpload(int openUpload) {
        this.openUpload = openUpload;
    }

    public void setUpdateFaceStatus(int updateFaceStatus) {
        this.updateFaceStatus = updateFaceStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string sits between the two ints, so reordering either side alone shifts every later
        // read.
        dest.writeInt(this.openUpload);
        dest.writeString(this.collectedObjectStr);
        dest.writeInt(this.updateFaceStatus);
    }

    public FaceInfo(Parcel in) {
        this.openUpload = in.readInt();
        this.collectedObjectStr = in.readString();
        this.updateFaceStatus = in.readInt();
    }

    /**
     * Used by the platform to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel source) {
            return new FaceInfo(source);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
