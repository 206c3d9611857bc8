/*
 * Holds one page of TopicReplyMe entries plus six int and long values, and carries the page
 * through an Android Parcel. It has the same shape as TopicListReply, except that lastValue is a
 * long here rather than a String, so the two parcel layouts already differ at the second field.
 * Each entry is rebuilt through TopicReplyMe.CREATOR during the list read.
 */
package com.elnoren.mobile.group.participate.replyme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicListReplyMe implements Parcelable {

    private int lastPage;
    private long lastValue;
    private List<TopicReplyMe> list;
    private int pageSize;
    private int allCount;
    private int pageCount;
    private int page;

    /**
     * Reads an int, a long, the list, then four ints, in exactly the order writeToParcel uses.
     */
    public TopicListReplyMe(Parcel in) {
        lastPage = in.readInt();
        // readLong consumes eight bytes. Reading this value with readInt instead would leave every
        // later field four bytes off.
        lastValue = in.readLong();
        // A list written as null reads back as null, and an empty list reads back as an empty
        // ArrayList.
        list = in.createTypedArrayList(TopicReplyMe.CREATOR);
        pageSize = in.readInt();
        allCount = in.readInt();
        pageCount = in.readInt();
        page = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    /**
     * Hands out the live list rather than a copy.
     */
    public List<TopicReplyMe> getList() {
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

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<TopicReplyMe> list) {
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lastPage);
        // Must stay a long write so it matches readLong in the constructor.
        dest.writeLong(lastValue);
        dest.writeTypedList(list);
        dest.writeInt(pageSize);
        dest.writeInt(allCount);
        dest.writeInt(pageCount);
        dest.writeInt(page);
    }
    public static final Parcelable.Creator<TopicListReplyMe> CREATOR = new Parcelable.Creator<TopicListReplyMe>() {
        @Override
        public TopicListReplyMe createFromParcel(Parcel in) {
            return new TopicListReplyMe(in);
        }

        @Override
        public TopicListReplyMe[] newArray(int size) {
            return new TopicListReplyMe[size];
        }
    };
}
