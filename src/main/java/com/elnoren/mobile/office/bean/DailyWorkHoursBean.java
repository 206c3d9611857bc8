/*
 * Holds one page of per-person work-hour results: a float total its comment calls the attendance
 * hours, a float average, the current page, the total page count and a list of ClockUser entries.
 * The only constructor declared takes a Parcel, and CREATOR calls it to build instances when they
 * are unparceled.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DailyWorkHoursBean implements Parcelable {
    private int totalPage;
    private int cpage;
    private float avg;      //平均用时
    private float schedule; //考勤总工时
    private List<ClockUser> list;  //工时详情列表

    public int getTotalPage() {
        return totalPage;
    }

    public int getCpage() {
        return cpage;
    }

    public float getAvg() {
        return avg;
    }

    public float getSchedule() {
        return schedule;
    }

    public List<ClockUser> getList() {
        return list;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    public void setSchedule(float schedule) {
        this.schedule = schedule;
    }

    public void setList(List<ClockUser> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is schedule, avg, cpage, totalPage, then the list, which differs from
        // the declaration order. The constructor reads in this same order, and that match is what
        // keeps the values aligned.
        dest.writeFloat(this.schedule);
        dest.writeFloat(this.avg);
        dest.writeInt(this.cpage);
        dest.writeInt(this.totalPage);
        dest.writeTypedList(this.list);
    }

    /**
     * This is the only declared constructor, so creating an instance directly in Java requires a
     * Parcel laid out as writeToParcel writes it.
     */
    public DailyWorkHoursBean(Parcel in) {
        this.schedule = in.readFloat();
        this.avg = in.readFloat();
        this.cpage = in.readInt();
        this.totalPage = in.readInt();
        // The list is read last, as it was written last. A null list stays null, and each non-null
        // element is rebuilt by ClockUser.CREATOR.
        this.list = in.createTypedArrayList(ClockUser.CREATOR);
    }

    public static final Creator<DailyWorkHoursBean> CREATOR = new Creator<DailyWorkHoursBean>() {
        @Override
        public DailyWorkHoursBean createFromParcel(Parcel source) {
            return new DailyWorkHoursBean(source);
        }

        @Override
        public DailyWorkHoursBean[] newArray(int size) {
            return new DailyWorkHoursBean[size];
        }
    };
}
