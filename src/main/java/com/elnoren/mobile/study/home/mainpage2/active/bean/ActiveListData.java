/*
 * Holds one page of Resource items together with its paging values: lastPage, pageSize and
 * lastValue. It is Parcelable, so it can be passed between Android components. writeToParcel and
 * the Parcel constructor must handle the fields in the same order: two ints, a long, then the
 * typed list.
 */
package com.elnoren.mobile.study.home.mainpage2.active.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class ActiveListData implements Parcelable {

    private int lastPage;
    private int pageSize;
    private long lastValue;
    private List<Resource> list;

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<Resource> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<Resource> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        dest.writeLong(this.lastValue);
        // Writes the list through Resource's own parceling. A null list is written as a marker and
        // read back as null.
        dest.writeTypedList(this.list);
    }

    public ActiveListData() {
    }

    public ActiveListData(Parcel in) {
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        this.lastValue = in.readLong();
        // Rebuilds the list with Resource.CREATOR, which matches the writeTypedList call on the
        // writing side.
        this.list = in.createTypedArrayList(Resource.CREATOR);
    }

    public static final Parcelable.Creator<ActiveListData> CREATOR = new Parcelable.Creator<ActiveListData>() {
        @Override
        public ActiveListData createFromParcel(Parcel source) {
            return new ActiveListData(source);
        }

        @Override
        public ActiveListData[] newArray(int size) {
            return new ActiveListData[size];
        }
    };
}
