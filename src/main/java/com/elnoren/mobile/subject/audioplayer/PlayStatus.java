/*
 * Bundles a source type, a media id string and a nested ControlConfig so they can travel together
 * in a Parcel. writeToParcel writes them in that order, with the ControlConfig as a nested
 * Parcelable, and the Parcel constructor reads them back in the same order.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayStatus implements Parcelable {
    private int sourceType;
    private String mediaId;
    private ControlConfig controlConfig;

    public static final Creator<PlayStatus> CREATOR = new Creator<PlayStatus>() {
        @Override
        public PlayStatus createFromParcel(Parcel in) {
            return new PlayStatus(in);
        }

        @Override
        public PlayStatus[] newArray(int size) {
            return new PlayStatus[size];
        }
    };

    public PlayStatus() {
    }

    public ControlConfig getControlConfig() {
        return controlConfig;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeString(mediaId);
        // writeParcelable also records the object's class name so it can be rebuilt later; a null
        // controlConfig is written as null and reads back as null.
        dest.writeParcelable(controlConfig, flags);
    }
    public PlayStatus(Parcel in) {
        sourceType = in.readInt();
        mediaId = in.readString();
        // ControlConfig's class loader lets readParcelable find that class and call its CREATOR,
        // which rebuilds the object from the two ints it wrote.
        controlConfig = in.readParcelable(com.elnoren.mobile.subject.audioplayer.ControlConfig.class.getClassLoader());
    }
}
