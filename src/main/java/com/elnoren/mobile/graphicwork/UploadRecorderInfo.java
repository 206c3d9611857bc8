/*
 * Carries a recording's file path, name and length back to the calling activity through an Intent.
 * It can travel serialized, as RecorderActivity sends it, or through a Parcel via CREATOR.
 */
package com.elnoren.mobile.graphicwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class UploadRecorderInfo implements Parcelable, Serializable {
    /**
     * Length in seconds, as RecorderActivity fills it from its tick count.
     */
    private long audioLegth;

    public long getAudioLegth() {
        return audioLegth;
    }

    public String getAudioName() {
        return audioName;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioLegth(long audioLegth) {
        this.audioLegth = audioLegth;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    private String audioName;
    private String audioPath;


    /**
     * 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, then path, then length; the Parcel constructor must read them back in the same
     * order, or the fields receive each other's values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioName);
        dest.writeString(audioPath);
        dest.writeLong(audioLegth);
    }

    /**
     * Used by RecorderActivity; the fields stay null or 0 until the setters run.
     */
    public UploadRecorderInfo() {
    }

    /**
     * Parcelable unmarshalling looks up this static CREATOR field; it rebuilds instances through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<UploadRecorderInfo> CREATOR = new Parcelable.Creator<UploadRecorderInfo>() {

        @Override
        public UploadRecorderInfo createFromParcel(Parcel source) {
            return new UploadRecorderInfo(source);
        }

        @Override
        public UploadRecorderInfo[] newArray(int size) {
            return new UploadRecorderInfo[size];
        }
    };

    /**
     * Reads back in the order writeToParcel wrote.
     */
    public UploadRecorderInfo(Parcel source) {
        this.audioName = source.readString();
        this.audioPath = source.readString();
        this.audioLegth = source.readLong();
    }


    @Override
    public String toString() {
        return "UploadGraphicWorkInfo{" +
                "audioLegth=" + audioLegth +
                ", audioName='" + audioName + '\'' +
                ", audioPath='" + audioPath + '\'' +
                '}';
    }
}
