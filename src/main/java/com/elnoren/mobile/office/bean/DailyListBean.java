/*
 * Wraps one page of punch records with its paging numbers: total count, current page and page
 * size. They are parceled as three ints followed by the PunchRecord list, which the Parcel
 * constructor reads back in that order through PunchRecord.CREATOR.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DailyListBean implements Parcelable {
    private int total;      //总条数
    private int cpage;      //当前页码
    private int pageSize;   //每页条数
    private List<PunchRecord> punchList;    //考勤数据

    public int getTotal() {
        return total;
    }

    public int getCpage() {
        return cpage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<PunchRecord> getPunchList() {
        return punchList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPunchList(List<PunchRecord> punchList) {
        this.punchList = punchList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.total);
        dest.writeInt(this.cpage);
        dest.writeInt(this.pageSize);
        // Each record is written through its own writeToParcel, preceded by a marker that records
        // whether it is null. A null list is stored as a negative count and comes back as null
        // rather than empty, and null elements come back as null.
        dest.writeTypedList(this.punchList);
    }

    /**
     * Paging values start at 0 and punchList at null until set.
     */
    public DailyListBean() {
    }

    public DailyListBean(Parcel in) {
        this.total = in.readInt();
        this.cpage = in.readInt();
        this.pageSize = in.readInt();
        // The list is read last because it was written last. Each element is read by
        // PunchRecord.CREATOR, so its reading must match PunchRecord's own writing.
        this.punchList = in.createTypedArrayList(PunchRecord.CREATOR);
    }

    public static final Parcelable.Creator<DailyListBean> CREATOR = new Parcelable.Creator<DailyListBean>() {
        @Override
        public DailyListBean createFromParcel(Parcel source) {
            return new DailyListBean(source);
        }

        @Override
        public DailyListBean[] newArray(int size) {
            return new DailyListBean[size];
        }
    };
}
