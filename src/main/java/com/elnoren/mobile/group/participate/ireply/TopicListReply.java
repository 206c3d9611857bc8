/*
 * Holds one page of TopicIReply entries plus six int and string values, and moves the whole page
 * across an Android Parcel. The list is written with writeTypedList and rebuilt with
 * TopicIReply.CREATOR, so each entry's own layout sits nested inside this one. The constructor and
 * writeToParcel share a fixed order: an int, a string, the list, then four ints.
 */
package com.elnoren.mobile.group.participate.ireply;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicListReply implements Parcelable {
    private int lastPage;
    private String lastValue;
    private List<TopicIReply> list;
    private int pageSize;
    private int allCount;
    private int pageCount;
    private int page;

    /**
     * Reads lastPage, lastValue, the list, then pageSize, allCount, pageCount and page. Swapping
     * two of the int reads would not throw, because both are four bytes wide; the two values would
     * just be silently exchanged.
     */
    public TopicListReply(Parcel in) {
        lastPage = in.readInt();
        lastValue= in.readString();
        // A list written as null comes back null rather than empty, so callers of getList must
        // handle both cases.
        list = in.createTypedArrayList(TopicIReply.CREATOR);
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

    public String getLastValue() {
        return lastValue;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this object.
     */
    public List<TopicIReply> getList() {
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

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<TopicIReply> list) {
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
        dest.writeString(lastValue);
        // Writes the element count followed by each element's data, or -1 when the list is null.
        dest.writeTypedList(list);
        dest.writeInt(pageSize);
        dest.writeInt(allCount);
        dest.writeInt(pageCount);
        dest.writeInt(page);
    }

    public static final Parcelable.Creator<TopicListReply> CREATOR = new Parcelable.Creator<TopicListReply>() {
        @Override
        public TopicListReply createFromParcel(Parcel in) {
            return new TopicListReply(in);
        }

        @Override
        public TopicListReply[] newArray(int size) {
            return new TopicListReply[size];
        }
    };
}
