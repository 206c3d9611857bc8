/*
 * Bundles the parameters of one command so it can be handed between Android components as a
 * Parcelable. These include a command code, a scan time, an address, goal and day values, a list
 * of day strings, a bind tag, a download name/URL pair, and settings objects from the imported
 * band library. writeToParcel and the Parcel constructor share one fixed field order. The nested
 * DownloadDate parcels its own two strings the same way.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;

import java.util.ArrayList;
import java.util.List;

public class ExecutorData implements Parcelable {

    /**
     * 0xffff (65535) is what getCmd returns until setCmd is called. It is also what a parcel
     * carries for an object that was never given a command.
     */
    private int cmd = 0xffff;//默认
    private int scanTime;
    private String address;
    private LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum;
    private int sportGloas;
    private LDPersonalInfo ldPersonalInfo;
    private int day;
    /**
     * Starts as an empty ArrayList, so getDays is non-null on a new object. A null list set
     * through setDays is marked null by writeStringList and comes back null from
     * createStringArrayList.
     */
    private ArrayList<String> days = new ArrayList<>();
    private String bindNameTag;
    private DownloadDate downloadDate;
    private LDDisplayOptionSwitch displayOptionSwitch;
    private LDReminderSwitch ldReminderSwitch;
    private LDAlarmClockRecord ldAlarmClockRecord;

    public int getScanTime() {
        return scanTime;
    }

    public void setScanTime(int scanTime) {
        this.scanTime = scanTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LDAlarmClockRecord.LDAlarmIdEnum getLdAlarmIdEnum() {
        return ldAlarmIdEnum;
    }

    public void setLdAlarmIdEnum(LDAlarmClockRecord.LDAlarmIdEnum ldAlarmIdEnum) {
        this.ldAlarmIdEnum = ldAlarmIdEnum;
    }

    public int getSportGloas() {
        return sportGloas;
    }

    public void setSportGloas(int sportGloas) {
        this.sportGloas = sportGloas;
    }

    public LDPersonalInfo getLdPersonalInfo() {
        return ldPersonalInfo;
    }

    public void setLdPersonalInfo(LDPersonalInfo ldPersonalInfo) {
        this.ldPersonalInfo = ldPersonalInfo;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int sportDay) {
        this.day = sportDay;
    }

    /**
     * Returns the stored list itself, so adding to it changes what writeToParcel later sends.
     */
    public List<String> getDays() {
        return days;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * Takes an ArrayList, matching the field type and what createStringArrayList returns on read.
     */
    public void setDays(ArrayList<String> days) {
        this.days = days;
    }

    public String getBindNameTag() {
        return bindNameTag;
    }

    public void setBindNameTag(String bindNameTag) {
        this.bindNameTag = bindNameTag;
    }

    public DownloadDate getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(DownloadDate downloadDate) {
        this.downloadDate = downloadDate;
    }

    public LDDisplayOptionSwitch getDisplayOptionSwitch() {
        return displayOptionSwitch;
    }

    public void setDisplayOptionSwitch(LDDisplayOptionSwitch displayOptionSwitch) {
        this.displayOptionSwitch = displayOptionSwitch;
    }

    public LDReminderSwitch getLdReminderSwitch() {
        return ldReminderSwitch;
    }

    public void setLdReminderSwitch(LDReminderSwitch ldReminderSwitch) {
        this.ldReminderSwitch = ldReminderSwitch;
    }

    public LDAlarmClockRecord getLdAlarmClockRecord() {
        return ldAlarmClockRecord;
    }

    public void setLdAlarmClockRecord(LDAlarmClockRecord ldAlarmClockRecord) {
        this.ldAlarmClockRecord = ldAlarmClockRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: cmd, scanTime, address, sportGloas, ldPersonalInfo,
        // day, days, bindNameTag, downloadDate, displayOptionSwitch, ldReminderSwitch,
        // ldAlarmClockRecord. Adding, removing or swapping a write without the matching read
        // shifts every later value.
        dest.writeInt(this.cmd);
        dest.writeInt(this.scanTime);
        dest.writeString(this.address);
        dest.writeInt(this.sportGloas);
        // Each writeParcelable stores the object's class name before its contents, so every one of
        // these types must implement Parcelable. A null field is written as a null marker and read
        // back as null.
        dest.writeParcelable(this.ldPersonalInfo, flags);
        dest.writeInt(this.day);
        dest.writeStringList(this.days);
        dest.writeString(this.bindNameTag);
        dest.writeParcelable(this.downloadDate, flags);
        dest.writeParcelable(this.displayOptionSwitch, flags);
        dest.writeParcelable(this.ldReminderSwitch, flags);
        dest.writeParcelable(this.ldAlarmClockRecord, flags);
    }

    public ExecutorData() {
    }

    public ExecutorData(Parcel in) {
        this.cmd = in.readInt();
        this.scanTime = in.readInt();
        this.address = in.readString();
        this.sportGloas = in.readInt();
        // Each readParcelable is given the loader of the class expected at that position, so the
        // framework can locate its CREATOR.
        this.ldPersonalInfo = in.readParcelable(LDPersonalInfo.class.getClassLoader());
        this.day = in.readInt();
        this.days = in.createStringArrayList();
        this.bindNameTag = in.readString();
        this.downloadDate = in.readParcelable(DownloadDate.class.getClassLoader());
        this.displayOptionSwitch = in.readParcelable(LDDisplayOptionSwitch.class.getClassLoader());
        this.ldReminderSwitch = in.readParcelable(LDReminderSwitch.class.getClassLoader());
        this.ldAlarmClockRecord = in.readParcelable(LDAlarmClockRecord.class.getClassLoader());
    }

    public static final Creator<ExecutorData> CREATOR = new Creator<ExecutorData>() {
        @Override
        public ExecutorData createFromParcel(Parcel source) {
            return new ExecutorData(source);
        }

        @Override
        public ExecutorData[] newArray(int size) {
            return new ExecutorData[size];
        }
    };

    /**
     * A name and URL pair parceled through its own CREATOR. ExecutorData writes it with
     * writeParcelable and reads it back with readParcelable.
     */
    public static class DownloadDate implements Parcelable {

        public String name;
        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // url is written before name, the reverse of the declaration order. The Parcel
            // constructor reads url first as well, so both sides must change together.
            dest.writeString(this.url);
            dest.writeString(this.name);
        }

        public DownloadDate() {
        }

        public DownloadDate(Parcel in) {
            this.url = in.readString();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<DownloadDate> CREATOR = new Parcelable.Creator<DownloadDate>() {
            @Override
            public DownloadDate createFromParcel(Parcel source) {
                return new DownloadDate(source);
            }

            @Override
            public DownloadDate[] newArray(int size) {
                return new DownloadDate[size];
            }
        };
    }
}
