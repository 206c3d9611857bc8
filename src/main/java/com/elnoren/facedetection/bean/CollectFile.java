/*
 * Parcelable record of one collected image: its result state, its file path and an optional
 * FaceLog. Only collectState and path are written to the Parcel, so a copy read back through
 * CREATOR has a null faceLog and reports no upload need.
 */
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.facedetection.FaceLog;

/**
 * 采集的文件
 */
public class CollectFile implements Parcelable {

    /**
     * Also marked transient, so Java serialization leaves it out as well as the Parcel.
     */
    private transient FaceLog faceLog;
    /**
     * 结果状态
     */
    private int collectState;

    /**
     * 图片路径
     */
    private String path;

    public CollectFile() {

    }

    public int getCollectState() {
        return collectState;
    }

    public FaceLog getFaceLog() {
        return faceLog;
    }

    public String getPath() {
        return path;
    }

    /**
     * 是否需要上传人脸数据
     */
    public boolean isUploadFaceLog() {
        // With no FaceLog there is nothing to upload, which also covers every unparceled copy.
        if (faceLog == null) {
            return false;
        }
        // True when at least one of the two image strings is non-null and non-empty.
        return !TextUtils.isEmpty(faceLog.getS_img()) ||
                !TextUtils.isEmpty(faceLog.getA_img());
    }

    public void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    public void setFaceLog(FaceLog faceLog) {
        this.faceLog = faceLog;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor: the int first, then the path string.
        dest.writeInt(this.collectState);
        dest.writeString(this.path);
    }

    public CollectFile(Parcel in) {
        this.collectState = in.readInt();
        this.path = in.readString();
    }

    public static final Creator<CollectFile> CREATOR = new Creator<CollectFile>() {
        @Override
        public CollectFile createFromParcel(Parcel source) {
            return new CollectFile(source);
        }

        @Override
        public CollectFile[] newArray(int size) {
            return new CollectFile[size];
        }
    };
}
