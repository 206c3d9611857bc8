/*
 * Stores one lesson string per (puid, week) pair in the Room table week_info. It is Parcelable in
 * the same way as ScheduleInfo, writing and reading its three strings in a fixed order.
 */
package com.elnoren.mobile.courseschedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * The composite key identifies a row by the pair, so one puid can own many rows, one per distinct
 * week value; both key fields must be non-null.
 */
@Entity(tableName = "week_info",primaryKeys = {"puid", "week"})
public class WeekInfo implements Parcelable {
    @NonNull
    private String puid;
    @NonNull
    private String week;
    private String lesson;
    public String getLesson() {
        return lesson;
    }

    public String getPuid() {
        return puid;
    }

    public String getWeek() {
        return week;
    }

    public void setLesson(String lesson) {
        this.lesson = lesson;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public WeekInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The order here (puid, week, lesson) must match the reads in the Parcel constructor below.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.week);
        dest.writeString(this.lesson);
    }

    public WeekInfo(Parcel in) {
        this.puid = in.readString();
        this.week = in.readString();
        this.lesson = in.readString();
    }

    public static final Parcelable.Creator<WeekInfo> CREATOR = new Parcelable.Creator<WeekInfo>() {
        @Override
        public WeekInfo createFromParcel(Parcel source) {
            return new WeekInfo(source);
        }

        @Override
        public WeekInfo[] newArray(int size) {
            return new WeekInfo[size];
        }
    };
}
