/*
 * Parcelable record of one captured collection item. It holds how the item was captured, the local
 * file path, the upload, collect and recognize statuses, the server object id, two timestamps, a
 * similarity score and a config string. Two counters are marked transient, yet writeToParcel and
 * the Parcel constructor move every field, those two included, in one fixed order.
 */
package com.elnoren.mobile.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectData implements Parcelable {

    private int captureType;
    private String localPath;
    private int uploadStatus;
    private int collectStatus;
    private String objectId;
    private long picCollectTime;
    private long completeTime;
    private int recognizeStatus;
    /**
     * Starts at -1 on a new object; a parceled copy carries whatever value was written.
     */
    private int similarity = -1;
    private String funconfig;

    /**
     * transient affects only serializers that honor the modifier; Parcel copies these two counters
     * like any other field.
     */
    private transient int uploadFailCount;
    /**
     * Defaults to 1 on a new object, unlike the other ints, which start at 0.
     */
    private transient int collectStatusCode = 1;

    public int getCaptureType() {
        return captureType;
    }

    public int getCollectStatus() {
        return collectStatus;
    }

    public int getCollectStatusCode() {
        return collectStatusCode;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getObjectId() {
        return objectId;
    }

    public long getPicCollectTime() {
        return picCollectTime;
    }

    public int getRecognizeStatus() {
        return recognizeStatus;
    }

    public int getSimilarity() {
        return similarity;
    }

    public int getUploadFailCount() {
        return uploadFailCount;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public void setCollectStatusCode(int collectStatusCode) {
        this.collectStatusCode = collectStatusCode;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPicCollectTime(long picCollectTime) {
        this.picCollectTime = picCollectTime;
    }

    public void setRecognizeStatus(int recognizeStatus) {
        this.recognizeStatus = recognizeStatus;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    public void setUploadFailCount(int uploadFailCount) {
        this.uploadFailCount = uploadFailCount;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    /**
     * This order is the contract with CollectData(Parcel): int, String, int, int, String, long,
     * long, int, int, String, int, int. Any change must be made the same way in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.captureType);
        dest.writeString(this.localPath);
        dest.writeInt(this.uploadStatus);
        dest.writeInt(this.collectStatus);
        dest.writeString(this.objectId);
        dest.writeLong(this.picCollectTime);
        dest.writeLong(this.completeTime);
        dest.writeInt(this.recognizeStatus);
        dest.writeInt(this.similarity);
        dest.writeString(this.funconfig);
        dest.writeInt(this.uploadFailCount);
        dest.writeInt(this.collectStatusCode);
    }

    public CollectData() {
    }

    /**
     * Reads back in write order. The field initializers for similarity and collectStatusCode run
     * first and are then overwritten by the parceled values.
     */
    public CollectData(Parcel in) {
        this.captureType = in.readInt();
        this.localPath = in.readString();
        this.uploadStatus = in.readInt();
        this.collectStatus = in.readInt();
        this.objectId = in.readString();
        this.picCollectTime = in.readLong();
        this.completeTime = in.readLong();
        this.recognizeStatus = in.readInt();
        this.similarity = in.readInt();
        this.funconfig = in.readString();
        this.uploadFailCount = in.readInt();
        this.collectStatusCode = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CollectData> CREATOR = new Parcelable.Creator<CollectData>() {
        @Override
        public CollectData createFromParcel(Parcel source) {
            return new CollectData(source);
        }

        @Override
        public CollectData[] newArray(int size) {
            return new CollectData[size];
        }
    };

    /**
     * The declared order gives ordinals 0, 1 and 2. captureType itself is a plain int, and this
     * class does no conversion between the two.
     */
    public static enum CaptureType {
        SCREEN_SHOT,
        FRONT_CAMERA,
        BACK_CAMERA;
    }
}
