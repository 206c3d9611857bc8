/*
 * Parcelable payload for attendance rules: one AttendanceRules schedule, its schedule groups, a
 * current time value, punch names and on/off punch time limits. The schedule and its groups are
 * set only when read from a Parcel and have no setters, while the other three fields can be
 * replaced afterwards. The constructor and writeToParcel must handle the five fields in the same
 * order.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.AttendanceScheduleGroup;
import com.elnoren.mobile.office.bean.PunchLimitTimeBean;
import com.elnoren.mobile.office.bean.PunchNameBean;

import java.util.List;

public class AttendanceRulesBean implements Parcelable
{
    private final AttendanceRules attendSchedule;
    private final List<AttendanceScheduleGroup> attendScheduleGroup;
    private long currentTime;
    private List<PunchNameBean> punchNameList;
    private List<PunchLimitTimeBean> punchOnOffTimeList;

    public AttendanceRulesBean(Parcel in)
    {
        // The read order mirrors writeToParcel exactly: schedule, groups, time, names, limits.
        // Reordering either side misaligns every later field.
        attendSchedule = in.readParcelable(AttendanceRules.class.getClassLoader());
        attendScheduleGroup = in.createTypedArrayList(AttendanceScheduleGroup.CREATOR);
        // A plain long with no null marker, so it always takes the same slot between the groups
        // and the names.
        currentTime = in.readLong();
        punchNameList = in.createTypedArrayList(PunchNameBean.CREATOR);
        punchOnOffTimeList = in.createTypedArrayList(PunchLimitTimeBean.CREATOR);
    }

    public static final Creator<AttendanceRulesBean> CREATOR = new Creator<AttendanceRulesBean>()
    {
        @Override
        public AttendanceRulesBean createFromParcel(Parcel in)
        {
            return new AttendanceRulesBean(in);
        }

        @Override
        public AttendanceRulesBean[] newArray(int size)
        {
            return new AttendanceRulesBean[size];
        }
    };

    public AttendanceRules getAttendSchedule()
    {
        return attendSchedule;
    }

    public List<AttendanceScheduleGroup> getAttendScheduleGroup()
    {
        return attendScheduleGroup;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }

    public List<PunchNameBean> getPunchNameList()
    {
        return punchNameList;
    }

    public List<PunchLimitTimeBean> getPunchOnOffTimeList() {
        return punchOnOffTimeList;
    }

    public void setCurrentTime(long currentTime)
    {
        this.currentTime = currentTime;
    }

    public void setPunchNameList(List<PunchNameBean> punchNameList)
    {
        this.punchNameList = punchNameList;
    }

    public void setPunchOnOffTimeList(List<PunchLimitTimeBean> punchOnOffTimeList) {
        this.punchOnOffTimeList = punchOnOffTimeList;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeParcelable also records the class name, so readParcelable in the constructor can
        // rebuild the schedule with the class loader it is given.
        dest.writeParcelable(attendSchedule, flags);
        dest.writeTypedList(attendScheduleGroup);
        dest.writeLong(currentTime);
        dest.writeTypedList(punchNameList);
        dest.writeTypedList(punchOnOffTimeList);
    }
}
