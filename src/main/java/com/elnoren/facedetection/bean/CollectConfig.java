/*
 * Parcelable settings for one face-collection run: collection type, current step, timeout kind,
 * two online-upload switches and an upload tip text. Values are set through plain setters and
 * travel between components as a Parcel. writeToParcel and the Parcel constructor must handle the
 * six fields in the same order and with the same types, or every field after a mismatch is read
 * wrong.
 */
package com.elnoren.facedetection.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收集相关配置
 */
public class CollectConfig implements Parcelable {

    public static final String TAG = "collect_config";

    /**
     * 重试
     */
    public final static int TIMEOUT_RETRY = 1;
    /**
     * 采集
     */
    public final static int TIMEOUT_COLLECT = 2;

    /**
     * 采集类型
     */
    private int collectType;

    /**
     * 当前是处于哪一步
     */
    private int collectStep = 1;

    /**
     * 采集超时类型
     */
    private int collectTimeoutType;

    /**
     * 是否支持在线录入
     */
    private boolean isSupportOpenUpload;

    /**
     * 是否强制开启在线录入
     */
    private boolean isForceOpenUpload;

    /**
     * 上传提示
     */
    private String uploadTips;

    /**
     * Leaves collectStep at 1 and every other field at its Java default (0, false, null).
     */
    public CollectConfig() {

    }

    public int getCollectStep() {
        return collectStep;
    }

    public int getCollectTimeoutType() {
        return collectTimeoutType;
    }

    public int getCollectType() {
        return collectType;
    }

    public String getUploadTips() {
        return uploadTips;
    }

    public boolean isForceOpenUpload() {
        return isForceOpenUpload;
    }

    public boolean isSupportOpenUpload() {
        return isSupportOpenUpload;
    }

    public void setCollectStep(int collectStep) {
        this.collectStep = collectStep;
    }

    /**
     * Stores any int; nothing here limits it to TIMEOUT_RETRY (1) or TIMEOUT_COLLECT (2).
     */
    public void setCollectTimeoutType(int collectTimeoutType) {
        this.collectTimeoutType = collectTimeoutType;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public void setForceOpenUpload(boolean forceOpenUpload) {
        isForceOpenUpload = forceOpenUpload;
    }

    public void setSupportOpenUpload(boolean supportOpenUpload) {
        isSupportOpenUpload = supportOpenUpload;
    }

    public void setUploadTips(String uploadTips) {
        this.uploadTips = uploadTips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.collectType);
        dest.writeInt(this.collectStep);
        dest.writeInt(this.collectTimeoutType);
        // Booleans go out as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.isSupportOpenUpload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isForceOpenUpload ? (byte) 1 : (byte) 0);
        // writeString accepts null, so a missing uploadTips comes back as null after readString.
        dest.writeString(this.uploadTips);
    }

    /**
     * Rebuilds a config in exactly the order writeToParcel wrote it; the read of collectStep
     * replaces the default of 1.
     */
    public CollectConfig(Parcel in) {
        this.collectType = in.readInt();
        this.collectStep = in.readInt();
        this.collectTimeoutType = in.readInt();
        this.isSupportOpenUpload = in.readByte() != 0;
        this.isForceOpenUpload = in.readByte() != 0;
        this.uploadTips = in.readString();
    }

    /**
     * Factory the platform uses to unparcel single instances and to allocate typed arrays of them.
     */
    public static final Creator<CollectConfig> CREATOR = new Creator<CollectConfig>() {
        @Override
        public CollectConfig createFromParcel(Parcel source) {
            return new CollectConfig(source);
        }

        @Override
        public CollectConfig[] newArray(int size) {
            return new CollectConfig[size];
        }
    };
}
