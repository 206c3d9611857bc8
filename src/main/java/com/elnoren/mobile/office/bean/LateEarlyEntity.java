/*
 * One row of statistics with username, uid, schedule and checked strings, hours and minutes as
 * longs, and a times count. LateEarlyListEntity holds lists of these rows. All four strings are
 * parcelled before the two longs and the int, and the Parcel constructor reads in the same
 * sequence.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LateEarlyEntity implements Parcelable {

    private String username;
    private String uid;
    private String schedule;
    private String checked;
    /**
     * Hours and minutes are separate longs; nothing here keeps minutes below 60 or combines the
     * two.
     */
    private long   hours;
    private long   minutes;
    private int    times;


    @Override
    public int describeContents() {
        return 0;
    }

    public String getChecked() {
        return checked;
    }

    public long getHours() {
        return hours;
    }

    public long getMinutes() {
        return minutes;
    }

    public String getSchedule() {
        return schedule;
    }

    public int getTimes() {
        return times;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.uid);
        dest.writeString(this.schedule);
        dest.writeString(this.checked);
        // Written with writeLong to match the long fields; changing either field to int requires
        // changing both the write and the matching readLong.
        dest.writeLong(this.hours);
        dest.writeLong(this.minutes);
        dest.writeInt(this.times);
    }

    /**
     * Strings start null and numbers zero until the setters fill them.
     */
    public LateEarlyEntity() {
    }

    /**
     * Reads in the same sequence as writeToParcel: four strings, two longs, one int.
     */
    public LateEarlyEntity(Parcel in) {
        this.username = in.readString();
        this.uid = in.readString();
        this.schedule = in.readString();
        this.checked = in.readString();
        this.hours = in.readLong();
        this.minutes = in.readLong();
        this.times = in.readInt();
    }

    public static final Creator<LateEarlyEntity> CREATOR = new Creator<LateEarlyEntity>() {
        @Override
        public LateEarlyEntity createFromParcel(Parcel source) {
            return new LateEarlyEntity(source);
        }

        @Override
        public LateEarlyEntity[] newArray(int size) {
            return new LateEarlyEntity[size];
        }
    };
}
