/*
 * Stores one saved playback position, both as a Room row in table records_coursePlay and as a
 * Parcelable that can be passed between components. The primary key is the triple of video id,
 * chapter id and puid, so each triple maps to at most one row. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them: four strings, then four longs.
 */
package com.elnoren.mobile.player.course.db;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

//播放记录
@Entity(tableName = "records_coursePlay", primaryKeys = {"video_id", "chapter_id", "puid"})
public class CoursePlayRecord implements Parcelable {
    // videoId is one part of the composite key. Changing videoId, chapterId or puid makes Room
    // treat the record as a different row, not as an update of the old one.
    @NonNull
    @ColumnInfo(name = "video_id")
    private String videoId; // 视频Id
    @NonNull
    @ColumnInfo(name = "chapter_id")
    private String chapterId; // 章节Id
    @NonNull
    private String puid;
    @ColumnInfo(name = "video_name")
    private String videoName; // 视频名
    // duration, playingTime and maxPlayedTime share one unit chosen by the callers, and nothing
    // here converts between them.
    private long duration; // 视频时长
    @ColumnInfo(name = "playing_time")
    private long playingTime; // 播放时间点
    // Nothing here keeps maxPlayedTime at or above playingTime, so callers that update one must
    // decide whether to update the other.
    @ColumnInfo(name = "max_played_time")
    private long maxPlayedTime; // 最大播放时间点

    // The no-arg constructor leaves insertTime at 0 until a caller sets it.
    @ColumnInfo(name = "insert_time")
    private long insertTime;

    public CoursePlayRecord() {

    }

    // Rebuilds a record from a Parcel. The read order must match writeToParcel field for field, or
    // values end up in the wrong fields.
    public CoursePlayRecord(Parcel in) {
        videoId = in.readString();
        chapterId = in.readString();
        puid = in.readString();
        videoName = in.readString();
        duration = in.readLong();
        playingTime = in.readLong();
        maxPlayedTime = in.readLong();
        insertTime = in.readLong();
    }

    public static final Creator<CoursePlayRecord> CREATOR = new Creator<CoursePlayRecord>() {
        @Override
        public CoursePlayRecord createFromParcel(Parcel in) {
            return new CoursePlayRecord(in);
        }

        @Override
        public CoursePlayRecord[] newArray(int size) {
            return new CoursePlayRecord[size];
        }
    };

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPlayingTime() {
        return playingTime;
    }

    public void setPlayingTime(long playingTime) {
        this.playingTime = playingTime;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public long getMaxPlayedTime() {
        return maxPlayedTime;
    }

    public void setMaxPlayedTime(long maxPlayedTime) {
        this.maxPlayedTime = maxPlayedTime;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes the three key strings first, then the name, then the four longs. flags is unused
    // because every field is a plain string or long.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(chapterId);
        dest.writeString(puid);
        dest.writeString(videoName);
        dest.writeLong(duration);
        dest.writeLong(playingTime);
        dest.writeLong(maxPlayedTime);
        dest.writeLong(insertTime);
    }

}
