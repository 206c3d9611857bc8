/*
 * Holds the outcome of one collection run: a result code, collect type, liveness status, image
 * path, face rectangle, upload result and face log. It is Parcelable so it can cross Intent or
 * process boundaries. writeToParcel and the Parcel constructor must keep the same field order, and
 * the nested RectF, UploadResult and FaceLog travel as their own parcelables.
 * FaceCollector.dispatchResult hands instances to a CollectCallback.
 */
package com.elnoren.facedetection;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CollectResult implements Parcelable {

    /**
     * These are the liveness status constants. A new instance starts at 0, which equals
     * LIVE_STATUS_FAIL, until setLiveDetectionStatus is called.
     */
    public static final int LIVE_STATUS_SKIP = -1;
    public static final int LIVE_STATUS_UNKNOWN = -2;
    public static final int LIVE_STATUS_FAIL = 0;
    public static final int LIVE_STATUS_SUCCESS = 1;
    /**
     * This IntDef is kept only in source: lint flags values outside the four constants, but
     * nothing is checked at run time.
     */
    @IntDef({LIVE_STATUS_SKIP, LIVE_STATUS_UNKNOWN, LIVE_STATUS_FAIL, LIVE_STATUS_SUCCESS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceMarker {
    }

    private int result;
    private int collectType;
    @SourceMarker
    private int liveDetectionStatus;
    private String imagePath;
    private RectF rect;
    private UploadResult uploadResult;
    private FaceLog faceLog;

    public int getCollectType() {
        return collectType;
    }

    public FaceLog getFaceLog() {
        return faceLog;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getLiveDetectionStatus() {
        return liveDetectionStatus;
    }

    public RectF getRect() {
        return rect;
    }

    public int getResult() {
        return result;
    }

    public UploadResult getUploadResult() {
        return uploadResult;
    }

    public void setCollectType(int collectType) {
        this.collectType = collectType;
    }

    public void setFaceLog(FaceLog faceLog) {
        this.faceLog = faceLog;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setLiveDetectionStatus(@SourceMarker int liveDetectionStatus) {
        this.liveDetectionStatus = liveDetectionStatus;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUploadResult(UploadResult uploadResult) {
        this.uploadResult = uploadResult;
    }

    @Override
    public String toString() {
        return "CollectResult{" +
                "result=" + result +
                ",liveDetectionStatus=" + liveDetectionStatus +
                ", imagePath='" + imagePath + '\'' +
                ", rect=" + rect +
                ", uploadResult=" + uploadResult +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format. The Parcel constructor reads back result,
        // collectType, liveDetectionStatus, imagePath, rect, uploadResult and faceLog in exactly
        // this sequence, so any reorder or insertion must change both sides.
        dest.writeInt(this.result);
        dest.writeInt(this.collectType);
        dest.writeInt(this.liveDetectionStatus);
        dest.writeString(this.imagePath);
        // A null nested object is written as a null marker and comes back as null on read.
        dest.writeParcelable(this.rect, flags);
        dest.writeParcelable(this.uploadResult, flags);
        dest.writeParcelable(this.faceLog, flags);
    }

    public CollectResult() {
    }

    public CollectResult(Parcel in) {
        this.result = in.readInt();
        this.collectType = in.readInt();
        this.liveDetectionStatus = in.readInt();
        this.imagePath = in.readString();
        // Each nested parcelable is read with its own class's loader so the framework can resolve
        // the concrete type.
        this.rect = in.readParcelable(RectF.class.getClassLoader());
        this.uploadResult = in.readParcelable(UploadResult.class.getClassLoader());
        this.faceLog = in.readParcelable(FaceLog.class.getClassLoader());
    }

    /**
     * Parcelable requires this: the framework calls createFromParcel to rebuild a result and
     * newArray for typed arrays.
     */
    public static final Creator<CollectResult> CREATOR = new Creator<CollectResult>() {
        @Override
        public CollectResult createFromParcel(Parcel source) {
            return new CollectResult(source);
        }

        @Override
        public CollectResult[] newArray(int size) {
            return new CollectResult[size];
        }
    };
}
