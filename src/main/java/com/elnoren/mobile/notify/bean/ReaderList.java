/*
 * One page of readers (ContactPersonInfo entries) together with paging data and read counts:
 * totals, page numbers, page size, string cursors lastValue and lastAuxValue, counts of readers
 * who have and have not read, and otherReadersCount. It is the data part of TDataReaderList and
 * travels inside that wrapper's parcel. writeToParcel writes the list and then ten values in
 * declaration order, and the Parcel constructor reads them back in that same order. Unlike the
 * pull classes, the cursor values here are strings.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

public class ReaderList implements Parcelable {
    private List<ContactPersonInfo> list;
    /**
     * The class does not compute any of these counts or page numbers; each setter stores its
     * argument as given.
     */
    private int allCount;
    private int page;
    private int pageCount;
    private int pageSize;
    private int lastPage;
    /**
     * The cursor values are written with writeString, so a null cursor comes back as null after a
     * round trip.
     */
    private String lastValue;
    private String lastAuxValue;
    /**
     * count_read and count_noread are independent fields, and allCount is not derived from them.
     */
    private int count_noread;// 未读人数
    private int count_read;// 已读人数
    private int otherReadersCount;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getCount_noread() {
        return count_noread;
    }

    public int getCount_read() {
        return count_read;
    }

    public String getLastAuxValue() {
        return lastAuxValue;
    }

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<ContactPersonInfo> getList() {
        return list;
    }

    public int getOtherReadersCount() {
        return otherReadersCount;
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

    public void setCount_noread(int count_noread) {
        this.count_noread = count_noread;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public void setLastAuxValue(String lastAuxValue) {
        this.lastAuxValue = lastAuxValue;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<ContactPersonInfo> list) {
        this.list = list;
    }

    public void setOtherReadersCount(int otherReadersCount) {
        this.otherReadersCount = otherReadersCount;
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
        // The list goes first, as a size and then each ContactPersonInfo via its own
        // writeToParcel. The constructor rebuilds it with ContactPersonInfo.CREATOR before reading
        // any count.
        dest.writeTypedList(this.list);
        dest.writeInt(this.allCount);
        dest.writeInt(this.page);
        dest.writeInt(this.pageCount);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.lastPage);
        dest.writeString(this.lastValue);
        dest.writeString(this.lastAuxValue);
        dest.writeInt(this.count_noread);
        dest.writeInt(this.count_read);
        dest.writeInt(this.otherReadersCount);
    }

    public ReaderList() {
    }

    public ReaderList(Parcel in) {
        this.list = in.createTypedArrayList(ContactPersonInfo.CREATOR);
        this.allCount = in.readInt();
        this.page = in.readInt();
        this.pageCount = in.readInt();
        this.pageSize = in.readInt();
        this.lastPage = in.readInt();
        this.lastValue = in.readString();
        this.lastAuxValue = in.readString();
        this.count_noread = in.readInt();
        this.count_read = in.readInt();
        this.otherReadersCount = in.readInt();
    }

    public static final Parcelable.Creator<ReaderList> CREATOR = new Parcelable.Creator<ReaderList>() {
        @Override
        public ReaderList createFromParcel(Parcel source) {
            return new ReaderList(source);
        }

        @Override
        public ReaderList[] newArray(int size) {
            return new ReaderList[size];
        }
    };
}
