/*
 * Holds one page of recycled topic entries along with its paging fields: total count, page count,
 * page number, page size, last page, a last value and an update time. It is passed between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order, and CREATOR is what the platform uses to rebuild it.
 */
package com.elnoren.mobile.group.branch;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicRecycleInfo;

import java.util.List;

public class TopicRecycleList implements Parcelable {
    /**
     * May be null; writeTypedList records that, and createTypedArrayList reads it back as null.
     */
    private List<TopicRecycleInfo> list;
    private long update_time;
    private int allCount;
    private int pageCount;
    private int page;
    private int pageSize;
    private int lastPage;
    private String lastValue;

    public int getAllCount() {
        return allCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<TopicRecycleInfo> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<TopicRecycleInfo> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    /**
     * Leaves list and lastValue null and every number at 0.
     */
    public TopicRecycleList() {
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor mirrors: list, update_time,
     * allCount, pageCount, page, pageSize, lastPage, lastValue. A new field must go at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.list);
        dest.writeLong(this.update_time);
        dest.writeInt(this.allCount);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.page);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeString(this.lastValue);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel wrote; the entries are rebuilt through
     * TopicRecycleInfo.CREATOR.
     */
    public TopicRecycleList(Parcel in) {
        this.list = in.createTypedArrayList(TopicRecycleInfo.CREATOR);
        this.update_time = in.readLong();
        this.allCount = in.readInt();
        this.pageCount = in.readInt();
        this.page = in.readInt();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.lastValue = in.readString();
    }

    public static final Creator<TopicRecycleList> CREATOR = new Creator<TopicRecycleList>() {
        @Override
        public TopicRecycleList createFromParcel(Parcel source) {
            return new TopicRecycleList(source);
        }

        @Override
        public TopicRecycleList[] newArray(int size) {
            return new TopicRecycleList[size];
        }
    };
}
