/*
 * Paging state for a load request: the page and value to start the next load from, how many items
 * to load, the server's page size limit, and whether a folder total is wanted. The setters store
 * values as given, and the class copies them through a Parcel in the fixed order lastPage,
 * lastValue, maxPageSize, needCount, pageSize.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {

    private int lastPage;//下次加载的页数
    private int lastValue;//下次加载的值
    private int maxPageSize;//服务器限制的最大pagesize
    private boolean needCount;//是否返回文件夹总数
    private int pageSize;//加载多少数据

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

    public int getMaxPageSize() {
        return maxPageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean isNeedCount() {
        return needCount;
    }

    public void setLastPage(int pLastPage) {
        this.lastPage = pLastPage;
    }

    public void setLastValue(int pLastValue) {
        this.lastValue = pLastValue;
    }

    public void setMaxPageSize(int pMaxPageSize) {
        this.maxPageSize = pMaxPageSize;
    }

    public void setNeedCount(boolean pNeedCount) {
        this.needCount = pNeedCount;
    }

    public void setPageSize(int pPageSize) {
        this.pageSize = pPageSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastPage);
        dest.writeInt(this.lastValue);
        dest.writeInt(this.maxPageSize);
        // The flag goes out as a single byte, 1 for true and 0 for false; the Parcel constructor
        // treats any nonzero byte as true.
        dest.writeByte(this.needCount ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pageSize);
    }

    public PageInfo() {
    }

    /**
     * Reads in write order; the byte for needCount must stay between the third and fifth ints or
     * every following value shifts.
     */
    public PageInfo(Parcel in) {
        this.lastPage = in.readInt();
        this.lastValue = in.readInt();
        this.maxPageSize = in.readInt();
        this.needCount = in.readByte() != 0;
        this.pageSize = in.readInt();
    }

    public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
        @Override
        public PageInfo createFromParcel(Parcel source) {
            return new PageInfo(source);
        }

        @Override
        public PageInfo[] newArray(int size) {
            return new PageInfo[size];
        }
    };
}
