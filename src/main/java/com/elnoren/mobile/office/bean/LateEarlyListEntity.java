/*
 * A page of statistics holding four counters (total, cpage, pageSize, userCount) and four separate
 * LateEarlyEntity lists: lateList, earlyList, countList and punchList. writeToParcel writes the
 * four ints and then the four lists, and the Parcel constructor reads back in the same order. All
 * four lists share one element type, so their position in the stream is the only thing that tells
 * them apart.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 迟到早退统计实体
 */
public class LateEarlyListEntity implements Parcelable {

    private int                     total;
    private int               cpage;
    private int               pageSize;
    private int               userCount;
    /**
     * Each of the four lists may be null independently; a null list round-trips as null.
     */
    private List<LateEarlyEntity> lateList;
    private List<LateEarlyEntity> earlyList;
    private List<LateEarlyEntity> countList;
    private List<LateEarlyEntity> punchList;


    public List<LateEarlyEntity> getCountList() {
        return countList;
    }

    public int getCpage() {
        return cpage;
    }

    public List<LateEarlyEntity> getEarlyList() {
        return earlyList;
    }

    public List<LateEarlyEntity> getLateList() {
        return lateList;
    }

    public int getPageSize() {
        return pageSize;
    }


    public int getTotal() {
        return total;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setCountList(List<LateEarlyEntity> countList) {
        this.countList = countList;
    }

    public void setCpage(int cpage) {
        this.cpage = cpage;
    }

    public void setEarlyList(List<LateEarlyEntity> earlyList) {
        this.earlyList = earlyList;
    }

    public void setLateList(List<LateEarlyEntity> lateList) {
        this.lateList = lateList;
    }

    public List<LateEarlyEntity> getPunchList() {
        return punchList;
    }

    public void setPunchList(List<LateEarlyEntity> punchList) {
        this.punchList = punchList;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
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
        dest.writeInt(this.userCount);
        dest.writeTypedList(this.lateList);
        dest.writeTypedList(this.earlyList);
        dest.writeTypedList(this.countList);
        dest.writeTypedList(this.punchList);
    }

    /**
     * This is the only constructor, so an instance comes from a Parcel and each field holds
     * whatever the stream carried.
     */
    public LateEarlyListEntity(Parcel in) {
        this.total = in.readInt();
        this.cpage = in.readInt();
        this.pageSize = in.readInt();
        this.userCount = in.readInt();
        // Each createTypedArrayList call reads a length and then that many elements before the
        // next list starts. A list written as null comes back as null.
        this.lateList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
        this.earlyList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
        this.countList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
        this.punchList = in.createTypedArrayList(LateEarlyEntity.CREATOR);
    }

    public static final Parcelable.Creator<LateEarlyListEntity> CREATOR = new Parcelable.Creator<LateEarlyListEntity>() {
        @Override
        public LateEarlyListEntity createFromParcel(Parcel source) {
            return new LateEarlyListEntity(source);
        }

        @Override
        public LateEarlyListEntity[] newArray(int size) {
            return new LateEarlyListEntity[size];
        }
    };
}
