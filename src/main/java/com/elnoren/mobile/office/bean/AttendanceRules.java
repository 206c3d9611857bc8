/*
 * Carries an attendance rule between Android components as a Parcelable. It holds an ID, a name,
 * department and group IDs, several time strings, a set of integer settings and two lists of punch
 * names and punch time limits. Only some fields have setters, and the rest are filled only by the
 * constructors. getPunchTimeArray derives an array from punchTimeStr by splitting it on commas.
 * writeToParcel and the Parcel constructor carry twenty-five values in one fixed order, with the
 * two lists last.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 办公室，考勤规则
 */
public class AttendanceRules implements Parcelable {
    /**
     * None of the time strings below has a setter, so outside the Parcel constructor they stay
     * null. Their format is not checked anywhere here.
     */
    private String breakEndTime;
    private String breakStartTime;
    private int deptId;
    private String endTime;
    private int hasNoonBreak;
    private int id;
    private long inserttime;
    private String name;
    private int punchBeforeTime;
    private int punchCountStatus;
    private int punchShowStatus;
    private int scheduleNum;
    private String secondEndTime;
    private String secondStartTime;
    private String startTime;
    private long updatetime;
    private String thirdEndTime;
    private String thirdStartTime;
    private int groupId;
    /**
     * 范围限制
     */
    private int rangeRestriction;
    /**
     * 四个时间点拼接，从小到大依次显示
     */
    private String punchTimeStr = "";
    private int facePunch;
    /**
     * 灵活考勤 1;固定班次 0;
     */
    private String flexiblePunchSet;
    /**
     * 考勤办法具体的考勤点
     */
    private List<PunchNameBean> punchNameList;
    /**
     * 具体的考勤点时间
     */
    private List<PunchLimitTimeBean> punchOnOffTimeList;

    public AttendanceRules() {
    }

    /**
     * Fills only id and name. Every other field keeps its default, so punchTimeStr keeps its
     * initial value and both lists stay null.
     */
    public AttendanceRules(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFacePunch() {
        return facePunch;
    }

    public String getFlexiblePunchSet() {
        return flexiblePunchSet;
    }

    public int getGroupId() {
        return groupId;
    }


    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getName() {
        return name;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }


    public int getPunchCountStatus() {
        return punchCountStatus;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this rule. It is null until it
     * is set or read from a parcel that held a list.
     */
    public List<PunchNameBean> getPunchNameList() {
        return punchNameList;
    }

    public List<PunchLimitTimeBean> getPunchOnOffTimeList() {
        return punchOnOffTimeList;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    /**
     * Splits punchTimeStr on commas, e.g. "08:00,12:00,13:30,18:00" gives four entries. Java's
     * split drops trailing empty entries, so "08:00,12:00," gives two. A new array is built on
     * every call.
     */
    public String[] getPunchTimeArray() {
        String[] punchTimes = punchTimeStr.split(",");
        return punchTimes;
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public int getRangeRestriction() {
        return rangeRestriction;
    }

    public int getScheduleNum() {
        return scheduleNum;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    /**
     * Setters exist only for deptId, facePunch, flexiblePunchSet, id, rangeRestriction and the two
     * lists. Every other field changes only through the constructors.
     */
    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setFacePunch(int facePunch) {
        this.facePunch = facePunch;
    }

    public void setFlexiblePunchSet(String flexiblePunchSet) {
        this.flexiblePunchSet = flexiblePunchSet;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPunchNameList(List<PunchNameBean> punchNameList) {
        this.punchNameList = punchNameList;
    }

    public void setPunchOnOffTimeList(List<PunchLimitTimeBean> punchOnOffTimeList) {
        this.punchOnOffTimeList = punchOnOffTimeList;
    }

    public void setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.breakEndTime);
        dest.writeString(this.breakStartTime);
        dest.writeInt(this.deptId);
        dest.writeString(this.endTime);
        dest.writeInt(this.hasNoonBreak);
        dest.writeInt(this.id);
        dest.writeLong(this.inserttime);
        dest.writeString(this.name);
        dest.writeInt(this.punchBeforeTime);
        dest.writeInt(this.punchCountStatus);
        dest.writeInt(this.punchShowStatus);
        dest.writeInt(this.scheduleNum);
        dest.writeString(this.secondEndTime);
        dest.writeString(this.secondStartTime);
        dest.writeString(this.startTime);
        dest.writeLong(this.updatetime);
        dest.writeString(this.thirdEndTime);
        dest.writeString(this.thirdStartTime);
        dest.writeInt(this.groupId);
        dest.writeInt(this.rangeRestriction);
        // punchTimeStr travels as a single string, and getPunchTimeArray splits it after reading,
        // so no separate array is parcelled.
        dest.writeString(this.punchTimeStr);
        dest.writeInt(this.facePunch);
        dest.writeString(this.flexiblePunchSet);
        // writeTypedList writes each element through its own writeToParcel without a class name.
        // Reading must therefore name the element type's CREATOR, and a null list comes back as
        // null.
        dest.writeTypedList(this.punchNameList);
        dest.writeTypedList(this.punchOnOffTimeList);
    }

    public static final Creator<AttendanceRules> CREATOR = new Creator<AttendanceRules>() {
        @Override
        public AttendanceRules createFromParcel(Parcel source) {
            return new AttendanceRules(source);
        }

        @Override
        public AttendanceRules[] newArray(int size) {
            return new AttendanceRules[size];
        }
    };

    /**
     * Reads the same twenty-five values in the same sequence writeToParcel writes. Adding a field
     * to one method but not the other shifts every later value and would hand the list data to the
     * wrong CREATOR.
     */
    public AttendanceRules(Parcel source) {
        this.breakEndTime = source.readString();
        this.breakStartTime = source.readString();
        this.deptId = source.readInt();
        this.endTime = source.readString();
        this.hasNoonBreak = source.readInt();
        this.id = source.readInt();
        this.inserttime = source.readLong();
        this.name = source.readString();
        this.punchBeforeTime = source.readInt();
        this.punchCountStatus = source.readInt();
        this.punchShowStatus = source.readInt();
        this.scheduleNum = source.readInt();
        this.secondEndTime = source.readString();
        this.secondStartTime = source.readString();
        this.startTime = source.readString();
        this.updatetime = source.readLong();
        this.thirdEndTime = source.readString();
        this.thirdStartTime = source.readString();
        this.groupId = source.readInt();
        this.rangeRestriction = source.readInt();
        this.punchTimeStr = source.readString();
        this.facePunch = source.readInt();
        this.flexiblePunchSet = source.readString();
        this.punchNameList = source.createTypedArrayList(PunchNameBean.CREATOR);
        // The two lists must stay last and in this order, matching writeTypedList on the writing
        // side.
        this.punchOnOffTimeList = source.createTypedArrayList(PunchLimitTimeBean.CREATOR);
    }
}
