/*
 * Holds attendance head counts: eleven int counters, three strings, and a nested list of CountBean
 * that its comment marks as per-shift data. The type is recursive, because each entry in schedules
 * is itself a CountBean with its own counters and possibly its own schedules. Parceling walks that
 * tree depth first. writeToParcel and the Parcel constructor keep one order: the eleven ints, the
 * three strings, then the list.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CountBean implements Parcelable {
    private int earlyCount;        //早退人员数量
    private int leaveCount;        //请假人员数量
    private int totalUserCount;     //总人数
    private int lateCount;         //迟到人员数量
    private int goOutCount;        //外出人员数量
    private int overtimeCount;     //加班人员数量
    private int noAttendCount;     //缺勤人员数量
    private int clockInCount;       //上班打卡人员数量
    private int clockOutCount;      //下班打卡人员数量
    private int punchCount;         //打卡人员数量
    private int attendCount;       //应打卡人员数量
    private String unPunch;         //未打卡
    private String startName;      //上班打卡名字
    private String endName;        //下班打卡名字

    /**
     * Children have the same type, so a shift entry can hold entries of its own. Null and empty
     * stay distinct after parceling, because writeTypedList stores null as a negative count and
     * createTypedArrayList turns that back into null.
     */
    private List<CountBean> schedules;   //多班次数据

    public int getEarlyCount() {
        return earlyCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public int getLateCount() {
        return lateCount;
    }

    public int getGoOutCount() {
        return goOutCount;
    }

    public int getOvertimeCount() {
        return overtimeCount;
    }

    public int getNoAttendCount() {
        return noAttendCount;
    }

    public int getClockInCount() {
        return clockInCount;
    }

    public int getClockOutCount() {
        return clockOutCount;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public int getAttendCount() {
        return attendCount;
    }

    public String getUnPunch() {
        return unPunch;
    }

    public String getStartName() {
        return startName;
    }

    public String getEndName() {
        return endName;
    }

    public List<CountBean> getSchedules() {
        return schedules;
    }

    public void setEarlyCount(int earlyCount) {
        this.earlyCount = earlyCount;
    }

    public void setLeaveCount(int leaveCount) {
        this.leaveCount = leaveCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    public void setLateCount(int lateCount) {
        this.lateCount = lateCount;
    }

    public void setGoOutCount(int goOutCount) {
        this.goOutCount = goOutCount;
    }

    public void setOvertimeCount(int overtimeCount) {
        this.overtimeCount = overtimeCount;
    }

    public void setNoAttendCount(int noAttendCount) {
        this.noAttendCount = noAttendCount;
    }

    public void setClockInCount(int clockInCount) {
        this.clockInCount = clockInCount;
    }

    public void setClockOutCount(int clockOutCount) {
        this.clockOutCount = clockOutCount;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    public void setAttendCount(int attendCount) {
        this.attendCount = attendCount;
    }

    public void setUnPunch(String unPunch) {
        this.unPunch = unPunch;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public void setSchedules(List<CountBean> schedules) {
        this.schedules = schedules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The eleven counters come first, in this order, and the constructor reads them one by one
        // in the same order. A new counter has to be inserted at the same position on both sides.
        dest.writeInt(this.earlyCount);
        dest.writeInt(this.leaveCount);
        dest.writeInt(this.totalUserCount);
        dest.writeInt(this.lateCount);
        dest.writeInt(this.goOutCount);
        dest.writeInt(this.overtimeCount);
        dest.writeInt(this.noAttendCount);
        dest.writeInt(this.clockInCount);
        dest.writeInt(this.clockOutCount);
        dest.writeInt(this.punchCount);
        dest.writeInt(this.attendCount);
        // The strings follow the counters, and null strings come back as null.
        dest.writeString(this.unPunch);
        dest.writeString(this.startName);
        dest.writeString(this.endName);
        // writeTypedList writes the size, then each child through the child's own writeToParcel,
        // which in turn writes that child's schedules. The recursion therefore goes as deep as the
        // nesting of the tree.
        dest.writeTypedList(this.schedules);
    }

    /**
     * Counters start at 0 and schedules at null, so callers of getSchedules must handle null.
     */
    public CountBean() {
    }

    public CountBean(Parcel in) {
        this.earlyCount = in.readInt();
        this.leaveCount = in.readInt();
        this.totalUserCount = in.readInt();
        this.lateCount = in.readInt();
        this.goOutCount = in.readInt();
        this.overtimeCount = in.readInt();
        this.noAttendCount = in.readInt();
        this.clockInCount = in.readInt();
        this.clockOutCount = in.readInt();
        this.punchCount = in.readInt();
        this.attendCount = in.readInt();
        this.unPunch = in.readString();
        this.startName = in.readString();
        this.endName = in.readString();
        // createTypedArrayList calls CountBean.CREATOR for each non-null child, which runs this
        // same constructor. Each child's fields, including its own schedules, are therefore
        // consumed before the next child starts. This lines up only because writeToParcel wrote
        // the children in that same nested order.
        this.schedules = in.createTypedArrayList(CountBean.CREATOR);
    }

    public static final Parcelable.Creator<CountBean> CREATOR = new Parcelable.Creator<CountBean>() {
        @Override
        public CountBean createFromParcel(Parcel source) {
            return new CountBean(source);
        }

        @Override
        public CountBean[] newArray(int size) {
            return new CountBean[size];
        }
    };
}
