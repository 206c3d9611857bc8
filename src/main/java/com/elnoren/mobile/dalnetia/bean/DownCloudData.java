/*
 * Describes one download record that Room stores in the cloud_down table and that can also travel
 * through an Android Parcel. Most fields are columns; viewType and speed are marked @Ignore, so
 * Room skips them while the parcel still carries them. writeToParcel and the Parcel constructor
 * handle all fifteen fields in one shared order, and compareTo orders records by lastInsertTime
 * with the largest first.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "cloud_down")
public class DownCloudData implements Parcelable, Comparable<DownCloudData> {

    @NonNull
    @PrimaryKey
    private String id;
    /**
     * Defaults to the ordinal of TYPE_PERSONAL_CLOUD, which is 0 as the enum's first constant;
     * reordering the enum would change what these ints mean.
     */
    private int type = DownType.TYPE_PERSONAL_CLOUD.ordinal();
    private String resId;
    private String objectId;
    private String localPath, name;
    /**
     * Plain int; this class does not convert it to or from DownState.
     */
    private int downState;
    private long totalSize, downSize;
    /**
     * Not a column, so a record loaded from the table has viewType 0, yet it is still parceled.
     */
    @Ignore
    private int viewType;
    /**
     * Also skipped by Room, so it is null after loading, but written to the parcel.
     */
    @Ignore
    private String speed;
    private String puid;
    private long lastInsertTime;
    private String remoteUrl, content;

    public enum DownState {
        STATE_PREPARE, STATE_DOWNLOADING, STATE_PAUSE, STATE_COMPLETE, STATE_ERROR
    }

    public enum DownType {
        TYPE_PERSONAL_CLOUD
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getLastInsertTime() {
        return lastInsertTime;
    }

    public void setLastInsertTime(long lastInsertTime) {
        this.lastInsertTime = lastInsertTime;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public DownCloudData() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor must read these fifteen values in the same order and with the same
        // types, id first and content last.
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.resId);
        dest.writeString(this.objectId);
        dest.writeString(this.localPath);
        dest.writeString(this.name);
        dest.writeInt(this.downState);
        dest.writeLong(this.totalSize);
        dest.writeLong(this.downSize);
        dest.writeInt(this.viewType);
        dest.writeString(this.speed);
        dest.writeString(this.puid);
        dest.writeLong(this.lastInsertTime);
        dest.writeString(this.remoteUrl);
        dest.writeString(this.content);
    }

    /**
     * Sorts by lastInsertTime, largest first: with this at 200 and rhs at 100 the result is -1, so
     * this comes first; 100 against 200 gives 1; equal times give 0. Comparing rather than
     * subtracting avoids long overflow, and since only lastInsertTime is used, two different
     * records with equal times compare as 0.
     */
    @Override
    public int compareTo(DownCloudData rhs) {
        if (lastInsertTime != rhs.lastInsertTime) {
            if (lastInsertTime < rhs.lastInsertTime) {
                return 1;
            }
            return -1;
        }
        return 0;
    }

    /**
     * Reads back in writeToParcel's order, including the Room-ignored viewType and speed.
     */
    public DownCloudData(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.resId = in.readString();
        this.objectId = in.readString();
        this.localPath = in.readString();
        this.name = in.readString();
        this.downState = in.readInt();
        this.totalSize = in.readLong();
        this.downSize = in.readLong();
        this.viewType = in.readInt();
        this.speed = in.readString();
        this.puid = in.readString();
        this.lastInsertTime = in.readLong();
        this.remoteUrl = in.readString();
        this.content = in.readString();
    }

    /**
     * Android rebuilds instances through this CREATOR, which delegates to the Parcel constructor.
     */
    public static final Creator<DownCloudData> CREATOR = new Creator<DownCloudData>() {
        @Override
        public DownCloudData createFromParcel(Parcel source) {
            return new DownCloudData(source);
        }

        @Override
        public DownCloudData[] newArray(int size) {
            return new DownCloudData[size];
        }
    };
}
