/*
 * One page of NoticeInfo items from a pull, with two pairs of long cursor values
 * (lastValue/offsetValue and lastAuxValue/offsetAuxValue) plus lastPage and pageSize for the
 * following request. The class only stores these values and moves them between components through
 * a Parcel. writeToParcel and the Parcel constructor must use the same field order and the same
 * long or int width for each field.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class PullNoticeData implements Parcelable {
    private long lastValue;
    private int lastPage;
    private long offsetValue;
    private int pageSize;
    private List<NoticeInfo> list;
    private long lastAuxValue;
    private long offsetAuxValue;

    @Override
    public int describeContents() {
        return 0;
    }

    public long getLastAuxValue() {
        return lastAuxValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<NoticeInfo> getList() {
        return list;
    }

    public long getOffsetAuxValue() {
        return offsetAuxValue;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLastAuxValue(long lastAuxValue) {
        this.lastAuxValue = lastAuxValue;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<NoticeInfo> list) {
        this.list = list;
    }

    public void setOffsetAuxValue(long offsetAuxValue) {
        this.offsetAuxValue = offsetAuxValue;
    }

    public void setOffsetValue(long offsetValue) {
        this.offsetValue = offsetValue;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.lastValue);
        dest.writeInt(this.lastPage);
        dest.writeLong(this.offsetValue);
        dest.writeInt(this.pageSize);
        // The list is written between pageSize and the two auxiliary longs. A null list becomes a
        // -1 count and is read back as null rather than an empty list.
        dest.writeTypedList(this.list);
        dest.writeLong(this.lastAuxValue);
        dest.writeLong(this.offsetAuxValue);
    }

    public PullNoticeData() {
    }

    /**
     * Reads four scalars, then the list, then the two auxiliary longs, mirroring writeToParcel;
     * reading an int where a long was written would misalign every later value.
     */
    public PullNoticeData(Parcel in) {
        this.lastValue = in.readLong();
        this.lastPage = in.readInt();
        this.offsetValue = in.readLong();
        this.pageSize = in.readInt();
        this.list = in.createTypedArrayList(NoticeInfo.CREATOR);
        this.lastAuxValue = in.readLong();
        this.offsetAuxValue = in.readLong();
    }

    public static final Parcelable.Creator<PullNoticeData> CREATOR = new Parcelable.Creator<PullNoticeData>() {
        @Override
        public PullNoticeData createFromParcel(Parcel source) {
            return new PullNoticeData(source);
        }

        @Override
        public PullNoticeData[] newArray(int size) {
            return new PullNoticeData[size];
        }
    };
}
