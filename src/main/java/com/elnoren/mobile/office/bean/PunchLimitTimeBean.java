/*
 * Stores four optional time-of-day limits as strings: the start and end of the window for the
 * on-duty punch and for the off-duty punch. Each getter turns its string into a millisecond value
 * through DateTimeUtils, or returns -1 when the string is empty. The two isInTimeRange methods
 * compare the current time, cut to the start of its minute, against those values. Any unset bound
 * leaves that side of the window open.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.gartetor.util.StringUtils3;

public class PunchLimitTimeBean implements Parcelable {

    public static final Creator<PunchLimitTimeBean> CREATOR = new Creator<PunchLimitTimeBean>() {
        @Override
        public PunchLimitTimeBean createFromParcel(Parcel in) {
            return new PunchLimitTimeBean(in);
        }

        @Override
        public PunchLimitTimeBean[] newArray(int size) {
            return new PunchLimitTimeBean[size];
        }
    };
    /**
     * Raw time strings as set or unparcelled; they are parsed each time a getter is called, not
     * stored as numbers.
     */
    private String punchOffEndTime;
    private String punchOffStartTime;
    private String punchOnEndTime;
    private String punchOnStartTime;

    public PunchLimitTimeBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * -1 marks an unset limit; the range checks rely on this exact value to tell an open bound
     * from a real one.
     */
    public long getPunchOffEndTime() {
        if (StringUtils3.isEmpty(punchOffEndTime)) {
            return -1;
        }
        return DateTimeUtils.parseTimeToMinuteMillis(punchOffEndTime);
    }

    public long getPunchOffStartTime() {
        if (StringUtils3.isEmpty(punchOffStartTime)) {
            return -1;
        }
        return DateTimeUtils.parseTimeToMinuteMillis(punchOffStartTime);
    }

    public long getPunchOnEndTime() {
        if (StringUtils3.isEmpty(punchOnEndTime)) {
            return -1;
        }
        return DateTimeUtils.parseTimeToMinuteMillis(punchOnEndTime);
    }

    public long getPunchOnStartTime() {
        if (StringUtils3.isEmpty(punchOnStartTime)) {
            return -1;
        }
        return DateTimeUtils.parseTimeToMinuteMillis(punchOnStartTime);
    }

    /**
     * Decides from the off-duty pair. For example, with a start set and the end empty, only
     * currentTime >= start is checked, so any later minute passes. With both set, both bounds are
     * inclusive, so the minute equal to the end still returns true. With neither set, the method
     * returns true.
     */
    public boolean isInTimeRangeForPunchOff() {
        long startTime = getPunchOffStartTime();
        long endTime = getPunchOffEndTime();
        // Truncating now to its minute start means a check at any second inside the end minute
        // still matches an end bound equal to that minute's start.
        long currentTime = DateTimeUtils.getMinuteStartMillis(System.currentTimeMillis());

        // no time limit
        if (startTime == -1 && endTime == -1) {
            return true;
        }

        // all time limit
        if (startTime != -1 && endTime != -1) {
            if (currentTime >= startTime && currentTime <= endTime) {
                return true;
            } else {
                return false;
            }
        }

        // start time limit
        if (startTime != -1 && endTime == -1) {
            if (currentTime >= startTime) {
                return true;
            } else {
                return false;
            }
        }

        // end time limit
        if (startTime == -1 && endTime != -1) {
            if (currentTime <= endTime) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Same decision as isInTimeRangeForPunchOff, using the on-duty start and end. Changing one
     * method does not change the other.
     */
    public boolean isInTimeRangeForPunchOn() {
        long startTime = getPunchOnStartTime();
        long endTime = getPunchOnEndTime();
        long currentTime = DateTimeUtils.getMinuteStartMillis(System.currentTimeMillis());

        // no time limit
        if (startTime == -1 && endTime == -1) {
            return true;
        }

        // all time limit
        if (startTime != -1 && endTime != -1) {
            if (currentTime >= startTime && currentTime <= endTime) {
                return true;
            } else {
                return false;
            }
        }

        // start time limit
        if (startTime != -1 && endTime == -1) {
            if (currentTime >= startTime) {
                return true;
            } else {
                return false;
            }
        }

        // end time limit
        if (startTime == -1 && endTime != -1) {
            if (currentTime <= endTime) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public void setPunchOffEndTime(String punchOffEndTime) {
        this.punchOffEndTime = punchOffEndTime;
    }

    public void setPunchOffStartTime(String punchOffStartTime) {
        this.punchOffStartTime = punchOffStartTime;
    }

    public void setPunchOnEndTime(String punchOnEndTime) {
        this.punchOnEndTime = punchOnEndTime;
    }

    public void setPunchOnStartTime(String punchOnStartTime) {
        this.punchOnStartTime = punchOnStartTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is on-start, on-end, off-start, off-end. The Parcel constructor reads the same
        // order, so swapping a pair would silently exchange the limits.
        dest.writeString(this.punchOnStartTime);
        dest.writeString(this.punchOnEndTime);
        dest.writeString(this.punchOffStartTime);
        dest.writeString(this.punchOffEndTime);
    }

    public PunchLimitTimeBean(Parcel in) {
        this.punchOnStartTime = in.readString();
        this.punchOnEndTime = in.readString();
        this.punchOffStartTime = in.readString();
        this.punchOffEndTime = in.readString();
    }
}
