/*
 * Room entity for table record_video. Each row holds one saved playback position, keyed by
 * video_id, ext_id and puid together. The class is also Parcelable so it can travel between
 * Android components. The Parcel constructor reads fields in exactly the order writeToParcel
 * writes them. Changing one side without the other shifts every later value into the wrong field.
 * The DAO builds instances through the no-arg constructor and setters.
 */
package com.elnoren.videoplayer.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * 播放记录的Entity
 */
@Entity(primaryKeys = {"video_id", "ext_id", "puid"}, tableName = "record_video")
public class PlayerRecord implements Parcelable {

    // First part of the composite primary key; Room requires key columns to be non-null.
    @NonNull
    @ColumnInfo(name = "video_id")
    private String videoId;

    @ColumnInfo(name = "video_name")
    private String videoName;

    // Defaults to "" because savePlayProgress never sets it, and the key column must stay
    // non-null.
    @ColumnInfo(name = "ext_id")
    @NonNull
    private String extId = "";

    // No ColumnInfo, so the column takes the field name; puid and extract work the same way.
    private long duration;
    @ColumnInfo(name = "playing_time")
    private long playingTime;

    // Filled by savePlayProgress with System.currentTimeMillis() at the moment of saving.
    @ColumnInfo(name = "insert_time")
    private long insertTime;

    @NonNull
    private String puid;

    private String extract;

    // Used by findRecord, which fills each column through the setters.
    public PlayerRecord() {
    }

    public String getVideoId() {
        return videoId;
    }

    public String getPuid() {
        return puid;
    }

    public long getDuration() {
        return duration;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public long getPlayingTime() {
        return playingTime;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getExtId() {
        return extId;
    }

    public String getExtract() {
        return extract;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setPlayingTime(long playingTime) {
        this.playingTime = playingTime;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public void setExtract(String extract) {
        this.extract = extract;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.extId);
        dest.writeString(this.puid);
        dest.writeString(this.videoName);
        dest.writeLong(this.duration);
        dest.writeLong(this.playingTime);
        dest.writeLong(this.insertTime);
        dest.writeString(this.extract);
    }

    // Reads in write order: three key or name strings, then videoName, three longs, and extract
    // last.
    public PlayerRecord(Parcel in) {
        this.videoId = in.readString();
        this.extId = in.readString();
        this.puid = in.readString();
        this.videoName = in.readString();
        this.duration = in.readLong();
        this.playingTime = in.readLong();
        this.insertTime = in.readLong();
        this.extract = in.readString();
    }

    // Static CREATOR is what Parcelable requires to rebuild records and arrays from a Parcel.
    public static final Parcelable.Creator<PlayerRecord> CREATOR = new Parcelable.Creator<PlayerRecord>() {
        @Override
        public PlayerRecord createFromParcel(Parcel source) {
            return new PlayerRecord(source);
        }

        @Override
        public PlayerRecord[] newArray(int size) {
            return new PlayerRecord[size];
        }
    };
}
