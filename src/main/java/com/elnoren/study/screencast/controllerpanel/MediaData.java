/*
 * Parcelable description of a media item to cast: its path, an info path, a title, a duration and
 * a resource id. Each constructor fills a different set of these fields and leaves the rest null
 * or zero. writeToParcel and the Parcel constructor write and read them in one fixed order.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaData implements Parcelable {
    private String mediaPath;
    private String mediaInfoPath;
    private String title;
    private long duration;
    private  String objectId;//资源ID

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public String getMediaInfoPath() {
        return mediaInfoPath;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMediaInfoPath(String mediaInfoPath) {
        this.mediaInfoPath = mediaInfoPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is mediaPath, mediaInfoPath, title, duration, objectId. The Parcel constructor
        // reads in the same sequence, so reordering one side alone corrupts every field after the
        // change.
        dest.writeString(mediaPath);
        dest.writeString(mediaInfoPath);
        dest.writeString(title);
        dest.writeLong(duration);
        dest.writeString(objectId);
    }

    /**
     * All fields start null or zero until set through the setters.
     */
    public MediaData() {
        super();
    }

    /**
     * Leaves mediaInfoPath and objectId null and duration 0.
     */
    public MediaData(String mediaPath, String title) {
        super();
        this.mediaPath = mediaPath;
        this.title = title;
    }

    /**
     * Leaves objectId null and duration 0.
     */
    public MediaData(String mediaPath, String mediaInfoPath, String title) {
        super();
        this.mediaPath = mediaPath;
        this.mediaInfoPath = mediaInfoPath;
        this.title = title;
    }

    public MediaData(String mediaPath, String mediaInfoPath, String title, long duration, String objectId) {
        super();
        this.mediaPath = mediaPath;
        this.mediaInfoPath = mediaInfoPath;
        this.title = title;
        this.duration = duration;
        this.objectId = objectId;
    }

    public MediaData(Parcel in){
        super();
        this.mediaPath = in.readString();
        this.mediaInfoPath = in.readString();
        this.title = in.readString();
        this.duration = in.readLong();
        this.objectId = in.readString();
    }
    /**
     * The platform uses this to turn a parcelled MediaData back into an object.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

}
