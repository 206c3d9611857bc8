/*
 * Wraps one page of DepartmentBean results together with the paging values lastPage, pageSize and
 * lastValue, and passes them as a Parcelable. The three scalars are written first and the list
 * last, and the Parcel constructor reads them back in that order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DepartmentEntity implements Parcelable {


    private int                  lastPage;
    private int                  pageSize;
    private long                 lastValue;
    private List<DepartmentBean> list;


    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    /**
     * Replaces a null list with a new empty ArrayList and stores it. Callers can then iterate or
     * add without a null check. The returned list is the stored one, so changes made through it
     * stay in this entity.
     */
    public List<DepartmentBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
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

    public void setList(List<DepartmentBean> list) {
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
        // A null list goes into the stream as null, comes back as null from the constructor, and
        // getList then turns it into an empty list.
        dest.writeTypedList(this.list);
    }

    public DepartmentEntity() {
    }

    public DepartmentEntity(Parcel in) {
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        this.lastValue = in.readLong();
        // Each element is rebuilt through DepartmentBean.CREATOR, including its children.
        this.list = in.createTypedArrayList(DepartmentBean.CREATOR);
    }

    public static final Creator<DepartmentEntity> CREATOR = new Creator<DepartmentEntity>() {
        @Override
        public DepartmentEntity createFromParcel(Parcel source) {
            return new DepartmentEntity(source);
        }

        @Override
        public DepartmentEntity[] newArray(int size) {
            return new DepartmentEntity[size];
        }
    };
}
