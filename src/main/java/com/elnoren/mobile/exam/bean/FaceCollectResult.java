/*
 * Holds the result of one face capture and carries it through a Parcel: two long timestamps, a
 * recognition status, two object ids, a similarity score and a config string. The no-arg
 * constructor starts similarity at -1, so an unset score reads as -1 rather than 0. The Parcel
 * constructor instead restores whatever value was written. Fields are written and read in one
 * fixed order, with funconfig last.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceCollectResult implements Parcelable {

    private long picCollectTime;
    private long completeTime;
    private int recognizeStatus;
    private String objectId;
    private String backObjectId;
    private int similarity;

    public String getFunConfig() {
        return funconfig;
    }

    public void setFunConfig(String funconfig) {
        this.funconfig = funconfig;
    }

    /**
     * Declared after its accessors but still part of the parceled state; it is the last value
     * written and read.
     */
    private String funconfig;

    public FaceCollectResult() {
        // Every other primitive field defaults to 0; only similarity gets -1 as its unset value.
        similarity = -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBackObjectId() {
        return backObjectId;
    }

    public long getCompleteTime() {
        return completeTime;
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

    public void setBackObjectId(String backObjectId) {
        this.backObjectId = backObjectId;
    }

    public void setCompleteTime(long completeTime) {
        this.completeTime = completeTime;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. Timestamps are longs and status and
        // similarity are ints, so each needs the matching readLong or readInt.
        dest.writeLong(this.picCollectTime);
        dest.writeLong(this.completeTime);
        dest.writeInt(this.recognizeStatus);
        dest.writeString(this.objectId);
        dest.writeString(this.backObjectId);
        dest.writeInt(this.similarity);
        dest.writeString(this.funconfig);
    }

    public FaceCollectResult(Parcel in) {
        this.picCollectTime = in.readLong();
        this.completeTime = in.readLong();
        this.recognizeStatus = in.readInt();
        this.objectId = in.readString();
        this.backObjectId = in.readString();
        this.similarity = in.readInt();
        this.funconfig = in.readString();
    }

    public static final Parcelable.Creator<FaceCollectResult> CREATOR = new Parcelable.Creator<FaceCollectResult>() {
        @Override
        public FaceCollectResult createFromParcel(Parcel source) {
            return new FaceCollectResult(source);
        }

        @Override
        public FaceCollectResult[] newArray(int size) {
            return new FaceCollectResult[size];
        }
    };
}
