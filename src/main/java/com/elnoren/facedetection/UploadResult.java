/*
 * Carries what an upload returns: a status code, an object id string, a raw data string and face
 * info. It is Parcelable so it can travel inside CollectResult, and writeToParcel and the Parcel
 * constructor must keep the same order.
 */
package com.elnoren.facedetection;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.facedetection.bean.FaceInfo;

public class UploadResult implements Parcelable {

    private int status;
    private String objectIdStr;
    private String rawData;
    private FaceInfo faceInfo;

    public UploadResult() {
    }

    public FaceInfo getFaceInfo() {
        return faceInfo;
    }

    public String getObjectIdStr() {
        return objectIdStr;
    }

    public String getRawData() {
        return rawData;
    }

    public int getStatus() {
        return status;
    }

    public void setFaceInfo(FaceInfo faceInfo) {
        this.faceInfo = faceInfo;
    }

    public void setObjectIdStr(String objectIdStr) {
        this.objectIdStr = objectIdStr;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is status, objectIdStr, rawData, faceInfo, and the Parcel constructor
        // reads them back in that order. A null faceInfo round-trips as null.
        dest.writeInt(this.status);
        dest.writeString(this.objectIdStr);
        dest.writeString(this.rawData);
        dest.writeParcelable(this.faceInfo, flags);
    }

    public UploadResult(Parcel in) {
        this.status = in.readInt();
        this.objectIdStr = in.readString();
        this.rawData = in.readString();
        // FaceInfo's own class loader resolves the type of the nested parcelable.
        this.faceInfo = in.readParcelable(FaceInfo.class.getClassLoader());
    }

    /**
     * CollectResult's readParcelable uses this creator to rebuild the nested upload result.
     */
    public static final Parcelable.Creator<UploadResult> CREATOR = new Parcelable.Creator<UploadResult>() {
        @Override
        public UploadResult createFromParcel(Parcel source) {
            return new UploadResult(source);
        }

        @Override
        public UploadResult[] newArray(int size) {
            return new UploadResult[size];
        }
    };
}
