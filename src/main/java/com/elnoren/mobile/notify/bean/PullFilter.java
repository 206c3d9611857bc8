/*
 * One page of NoticeFilter entries with the paging values (lastPage, pageSize, lastValue) that go
 * with it, packaged as a Parcelable. The parcel layout puts the list between pageSize and
 * lastValue, so writeToParcel and the Parcel constructor must keep that exact sequence.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PullFilter implements Parcelable {
    private int lastPage;
    private int pageSize;
    private List<NoticeFilter> list;
    private int lastValue;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLastPage() {
        return lastPage;
    }

    public int getLastValue() {
        return lastValue;
    }

    public List<NoticeFilter> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(int lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<NoticeFilter> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        // The typed list is written as its size and then each element through NoticeFilter's own
        // writeToParcel. A null list goes out as -1 and is read back as null.
        dest.writeTypedList(this.list);
        dest.writeInt(this.lastValue);
    }

    public PullFilter() {
    }

    public PullFilter(Parcel in) {
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        // NoticeFilter.CREATOR rebuilds each element, and lastValue is read only after the whole
        // list has been consumed.
        this.list = in.createTypedArrayList(NoticeFilter.CREATOR);
        this.lastValue = in.readInt();
    }

    public static final Parcelable.Creator<PullFilter> CREATOR = new Parcelable.Creator<PullFilter>() {
        @Override
        public PullFilter createFromParcel(Parcel source) {
            return new PullFilter(source);
        }

        @Override
        public PullFilter[] newArray(int size) {
            return new PullFilter[size];
        }
    };
}
