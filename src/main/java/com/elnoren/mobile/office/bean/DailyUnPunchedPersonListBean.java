/*
 * Carries one page of ClockUser entries, which its comment marks as people who have not punched,
 * together with total count, current page and page size. It parcels three ints, then the list. The
 * Parcel constructor reads them back in that order through ClockUser.CREATOR, so ClockUser's own
 * write and read order governs each element.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DailyUnPunchedPersonListBean implements Parcelable {
    private int total;      //总条数
    private int cpage;      //当前页码
    private int pageSize;   //每页条数
    private List<ClockUser> unpunchList;    //未打卡人员

    public int getTotal() {
        return total;
    }

    public int getCpage() {
        return cpage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<ClockUser> getUnpunchList() {
        return unpunchList;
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

    public void setUnpunchList(List<ClockUser> unpunchList) {
        this.unpunchList = unpunchList;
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
        // Each ClockUser is written through its own writeToParcel as uid, uname, workingHours,
        // punchResult. A null list comes back as null, not as an empty list.
        dest.writeTypedList(this.unpunchList);
    }

    /**
     * Paging values start at 0 and unpunchList at null, so callers of getUnpunchList must handle
     * null.
     */
    public DailyUnPunchedPersonListBean() {
    }

    public DailyUnPunchedPersonListBean(Parcel in) {
        this.total = in.readInt();
        this.cpage = in.readInt();
        this.pageSize = in.readInt();
        // ClockUser.CREATOR runs ClockUser's Parcel constructor once per non-null element,
        // consuming exactly that element's four values before the next one starts.
        this.unpunchList = in.createTypedArrayList(ClockUser.CREATOR);
    }

    public static final Parcelable.Creator<DailyUnPunchedPersonListBean> CREATOR = new Parcelable.Creator<DailyUnPunchedPersonListBean>() {
        @Override
        public DailyUnPunchedPersonListBean createFromParcel(Parcel source) {
            return new DailyUnPunchedPersonListBean(source);
        }

        @Override
        public DailyUnPunchedPersonListBean[] newArray(int size) {
            return new DailyUnPunchedPersonListBean[size];
        }
    };
}
