/*
 * One page of Folders from a pull, with cursor values for the next request (lastValue,
 * offsetValue, lastPage, pageSize), a mySendNoticeCount count and a value named sTagTime. Three of
 * the scalar fields are longs and three are ints. The Parcel constructor must read each field with
 * the matching long or int call in write order, because a mismatch in width or order corrupts
 * every field after it.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PullFolderData implements Parcelable {
    private long lastValue;
    private int lastPage;
    private int mySendNoticeCount;
    private long offsetValue;
    private int pageSize;
    private List<Folders> list;
    private long sTagTime;


    @Override
    public int describeContents() {
        return 0;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<Folders> getList() {
        return list;
    }

    public int getMySendNoticeCount() {
        return mySendNoticeCount;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getsTagTime() {
        return sTagTime;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<Folders> list) {
        this.list = list;
    }

    public void setMySendNoticeCount(int mySendNoticeCount) {
        this.mySendNoticeCount = mySendNoticeCount;
    }

    public void setOffsetValue(long offsetValue) {
        this.offsetValue = offsetValue;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setsTagTime(long sTagTime) {
        this.sTagTime = sTagTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is lastValue, lastPage, mySendNoticeCount, offsetValue, pageSize, list,
        // sTagTime, which follows neither declaration nor getter order. A new field added at the
        // end of both methods leaves the existing layout unchanged.
        dest.writeLong(this.lastValue);
        dest.writeInt(this.lastPage);
        dest.writeInt(mySendNoticeCount);
        dest.writeLong(this.offsetValue);
        dest.writeInt(this.pageSize);
        dest.writeTypedList(this.list);
        dest.writeLong(this.sTagTime);
    }

    public PullFolderData() {
    }

    public PullFolderData(Parcel in) {
        this.lastValue = in.readLong();
        this.lastPage = in.readInt();
        this.mySendNoticeCount = in.readInt();
        this.offsetValue = in.readLong();
        this.pageSize = in.readInt();
        // The list sits before sTagTime, so sTagTime is read only after every Folders element has
        // been consumed. A null list comes back as null.
        this.list = in.createTypedArrayList(Folders.CREATOR);
        this.sTagTime = in.readLong();
    }

    public static final Parcelable.Creator<PullFolderData> CREATOR = new Parcelable.Creator<PullFolderData>() {
        @Override
        public PullFolderData createFromParcel(Parcel source) {
            return new PullFolderData(source);
        }

        @Override
        public PullFolderData[] newArray(int size) {
            return new PullFolderData[size];
        }
    };
}
