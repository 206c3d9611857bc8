/*
 * Holds one punch reminder both as a Room row in the punch_remind table and as a Parcelable passed
 * between Android components. The parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, so adding or moving a field means editing both together. A new object
 * starts with open at 1 and looperType at the ordinal of EVERY_WORKING_DAY, which is 1. toString
 * formats both timestamps through DateTimeUtils.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.elnoren.mobile.office.utils.DateTimeUtils;

@Entity(tableName = "punch_remind")
public class RemindInfo implements Parcelable {

    /**
     * Room generates the key on insert while the value is still 0, so a new reminder should leave
     * it unset.
     */
    @PrimaryKey(autoGenerate = true)
    private long remindId;
    private int remindType;
    private int operation;
    private String puid;
    private long remindTime;
    private long happenTime;

    private String repeat;

    private String title;

    private String content;
    private int read;
    private int priority;

    /**
     * Starts at 1 for objects built with the no-argument constructor; a parcelled copy takes the
     * sender's value instead.
     */
    private int open = 1;
    /**
     * Stored as an enum ordinal, so reordering the Looper constants changes the meaning of rows
     * already saved. For example, the default EVERY_WORKING_DAY is ordinal 1.
     */
    private int looperType = Looper.EVERY_WORKING_DAY.ordinal();

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public int getLooperType() {
        return looperType;
    }

    public void setLooperType(int looperType) {
        this.looperType = looperType;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "remindId= " + remindId + "\n remindTime= " + DateTimeUtils.formatDateTime(remindTime)
                + " \n happenTime= " + DateTimeUtils.formatDateTime(happenTime) + "\nrepeat= " + repeat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel layout: remindId, puid, remindTime, happenTime, operation
        // and remindType, then title, content, read, priority, repeat, open and looperType.
        dest.writeLong(this.remindId);
        dest.writeString(this.puid);
        dest.writeLong(this.remindTime);
        dest.writeLong(this.happenTime);
        dest.writeInt(this.operation);
        dest.writeInt(this.remindType);

        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.read);
        dest.writeInt(this.priority);
        dest.writeString(this.repeat);
        dest.writeInt(this.open);
        dest.writeInt(this.looperType);
    }

    /**
     * Android uses this to rebuild instances from a parcel through the Parcel constructor below.
     */
    public static final Parcelable.Creator<RemindInfo> CREATOR = new Parcelable.Creator<RemindInfo>() {
        @Override
        public RemindInfo createFromParcel(Parcel source) {
            return new RemindInfo(source);
        }

        @Override
        public RemindInfo[] newArray(int size) {
            return new RemindInfo[size];
        }
    };

    /**
     * Each read must mirror writeToParcel one for one, because reading a field out of place shifts
     * every field after it.
     */
    public RemindInfo(Parcel in) {
        this.remindId = in.readLong();
        this.puid = in.readString();
        this.remindTime = in.readLong();
        this.happenTime = in.readLong();
        this.operation = in.readInt();
        this.remindType = in.readInt();

        this.title = in.readString();
        this.content = in.readString();
        this.read = in.readInt();
        this.priority = in.readInt();
        this.repeat = in.readString();
        this.open = in.readInt();
        this.looperType = in.readInt();
    }

    /**
     * Keeps the field defaults, so open stays 1 and looperType stays EVERY_WORKING_DAY.
     */
    public RemindInfo() {
    }

    /**
     * Repeat modes for a reminder; only their ordinals are kept, in looperType.
     */
    public enum Looper {
        /**
         * 每天
         */
        EVERY_DAY,
        /**
         * 每个工作日
         */
        EVERY_WORKING_DAY,
        /**
         * 每周
         */
        WEEK_DAY
    }
}
