/*
 * Holds nine values and passes them between Android components as a Parcelable. The values are two
 * flags, a time, an organisation ID, a user ID and name, an hour, a minute and a count. Every
 * field is set through a plain setter with no checks, and writeToParcel and the Parcel constructor
 * carry the nine fields in one fixed order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ASLateEarlyParams implements Parcelable {
    private boolean lateEntry;
    private long time;
    private int orgId;
    private boolean dailyEntry;
    private String uid;
    private String uName;
    /**
     * No range is enforced on hour or min, so any int, such as 25 or -1, is stored and parcelled
     * unchanged.
     */
    private int hour;
    private int min;
    private int count;

    public ASLateEarlyParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCount() {
        return count;
    }

    public int getHour() {
        return hour;
    }

    public int getMin() {
        return min;
    }

    public int getOrgId() {
        return orgId;
    }

    public long getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public String getuName() {
        return uName;
    }

    public boolean isDailyEntry() {
        return dailyEntry;
    }

    public boolean isLateEntry() {
        return lateEntry;
    }


    public void setCount(int count) {
        this.count = count;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setLateEntry(boolean lateEntry) {
        this.lateEntry = lateEntry;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 for true and 0 for false. The Parcel constructor
        // turns any nonzero byte back into true.
        dest.writeByte(this.lateEntry ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
        dest.writeInt(this.orgId);
        dest.writeByte(this.dailyEntry ? (byte) 1 : (byte) 0);
        dest.writeString(this.uid);
        dest.writeString(this.uName);
        dest.writeInt(this.hour);
        dest.writeInt(this.min);
        dest.writeInt(this.count);
    }

    public static final Creator<ASLateEarlyParams> CREATOR = new Creator<ASLateEarlyParams>() {
        @Override
        public ASLateEarlyParams createFromParcel(Parcel source) {
            return new ASLateEarlyParams(source);
        }

        @Override
        public ASLateEarlyParams[] newArray(int size) {
            return new ASLateEarlyParams[size];
        }
    };

    /**
     * Must read the same sequence writeToParcel writes: a byte, a long, an int, a byte, two
     * strings, then three ints. Reading uName before uid, for example, would swap the two strings
     * without raising any error.
     */
    public ASLateEarlyParams(Parcel source) {
        this.lateEntry = source.readByte() != 0;
        this.time = source.readLong();
        this.orgId = source.readInt();
        this.dailyEntry = source.readByte() != 0;
        this.uid = source.readString();
        this.uName = source.readString();
        this.hour = source.readInt();
        this.min = source.readInt();
        this.count = source.readInt();
    }
}
