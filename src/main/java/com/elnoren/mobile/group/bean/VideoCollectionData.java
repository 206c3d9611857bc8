/*
 * Holds one video collection entry (uuid, title, cover URL, update time and video count) with
 * getters, setters and Android Parcelable support. writeToParcel and the Parcel constructor,
 * reached through CREATOR, handle the five fields in declaration order and must stay matched.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoCollectionData implements Parcelable {
    private String uuid;
    private String title;
    private String coverUrl;
    private long  updateTime;
    /**
     * Kept as a String rather than a number. It is written and read with writeString and
     * readString and may be null.
     */
    private String  videoCount;
    /**
     * Leaves all strings null and updateTime at 0.
     */
    public VideoCollectionData(){
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.coverUrl);
        // updateTime is the only long. It takes the writeLong slot after the third string, so the
        // reader must call readLong at the same point.
        dest.writeLong(this.updateTime);
        dest.writeString(this.videoCount);
    }

    public VideoCollectionData(Parcel in) {
        this.uuid = in.readString();
        this.title = in.readString();
        this.coverUrl = in.readString();
        this.updateTime = in.readLong();
        this.videoCount = in.readString();
    }

    public static final Creator<VideoCollectionData> CREATOR = new Creator<VideoCollectionData>() {
        @Override
        public VideoCollectionData createFromParcel(Parcel source) {
            return new VideoCollectionData(source);
        }

        @Override
        public VideoCollectionData[] newArray(int size) {
            return new VideoCollectionData[size];
        }
    };
}
