/*
 * Bundles the values a statistics screen passes to a detail screen and parcels them field by
 * field. Plain getters and setters fill it. writeToParcel and the Parcel constructor must list the
 * nine fields in the same order and with the same types.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the statistics screens hand to the detail screens under "params": the title, the type (1 leave, 2 outing,
 * 3 overtime, 4 punch records), the day or month, the attendance group, and the person with the counts shown.
 */
public class StatisticsParams implements Parcelable {
    private String title;
    private int type;
    /**
     * Held and parcelled as a long with writeLong and readLong, so it keeps its full range across
     * the Parcel.
     */
    private long time;
    private int orgId;
    private int uid;
    private String name;
    private int number;
    /**
     * A float, parcelled with writeFloat and readFloat, unlike the int counts around it.
     */
    private float duration;
    private int userCount;

    public StatisticsParams() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is title, type, time, orgId, uid, name, number, duration, userCount; the
        // Parcel constructor reads the same sequence, and a mismatch would shift every later
        // field.
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeLong(this.time);
        dest.writeInt(this.orgId);
        dest.writeInt(this.uid);
        dest.writeString(this.name);
        dest.writeInt(this.number);
        dest.writeFloat(this.duration);
        dest.writeInt(this.userCount);
    }

    /**
     * Mirrors writeToParcel; a new field has to be added at the same position in both.
     */
    public StatisticsParams(Parcel in) {
        this.title = in.readString();
        this.type = in.readInt();
        this.time = in.readLong();
        this.orgId = in.readInt();
        this.uid = in.readInt();
        this.name = in.readString();
        this.number = in.readInt();
        this.duration = in.readFloat();
        this.userCount = in.readInt();
    }

    /**
     * Lets the platform rebuild instances and arrays of them from a Parcel.
     */
    public static final Creator<StatisticsParams> CREATOR = new Creator<StatisticsParams>() {
        @Override
        public StatisticsParams createFromParcel(Parcel source) {
            return new StatisticsParams(source);
        }

        @Override
        public StatisticsParams[] newArray(int size) {
            return new StatisticsParams[size];
        }
    };
}
