/*
 * Plain holder of two integer status codes, a message and an object identifier that can travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor use the
 * same order: status, uploadStatus, msg, objectId. Both ints come before both strings.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceDataUploadResult implements Parcelable {

    private int    status;
    private int    uploadStatus;
    private String msg;
    private String objectId;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMsg() {
        return msg;
    }

    public String getObjectId() {
        return objectId;
    }

    public int getStatus() {
        return status;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.uploadStatus);
        dest.writeString(this.msg);
        dest.writeString(this.objectId);
    }

    /**
     * Fields start as zero and null until the setters run.
     */
    public FaceDataUploadResult() {
    }

    /**
     * Reads in the order writeToParcel wrote. Null strings are restored as null.
     */
    public FaceDataUploadResult(Parcel in) {
        this.status = in.readInt();
        this.uploadStatus = in.readInt();
        this.msg = in.readString();
        this.objectId = in.readString();
    }

    public static final Creator<FaceDataUploadResult> CREATOR = new Creator<FaceDataUploadResult>() {
        @Override
        public FaceDataUploadResult createFromParcel(Parcel source) {
            return new FaceDataUploadResult(source);
        }

        @Override
        public FaceDataUploadResult[] newArray(int size) {
            return new FaceDataUploadResult[size];
        }
    };
}
