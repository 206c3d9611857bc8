/*
 * Parcelable holding a list of department entries together with a unit object and paging and
 * update values. The only constructor reads from a Parcel, and writeToParcel writes the same seven
 * fields in the same order. The getters and setters give plain field access with no checks.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.to.DeptUnit;

import java.util.List;

@SuppressWarnings("unused")
public class ContactDepartmentInfo implements Parcelable {

    private List<ContactsDepartmentInfo> depts;
    private DeptUnit unit;
    private long offsetValue;
    private String mcode;
    private int lastPage;
    private int pageSize;
    private long lastUpdateTime;
    /**
     * Kept only in memory: it is not part of the parcel layout, so it reads back as 0 after a
     * round trip through a Parcel.
     */
    private long lastValue;

    /**
     * Builds the department list with ContactsDepartmentInfo.CREATOR. A list written as null comes
     * back null, and an empty list comes back empty.
     */
    public ContactDepartmentInfo(Parcel in) {
        depts = in.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        // Uses DeptUnit's class loader so the nested Parcelable can be instantiated.
        unit = in.readParcelable(DeptUnit.class.getClassLoader());
        offsetValue = in.readLong();
        mcode = in.readString();
        lastPage = in.readInt();
        pageSize = in.readInt();
        lastUpdateTime = in.readLong();
    }

    public static final Creator<ContactDepartmentInfo> CREATOR = new Creator<ContactDepartmentInfo>() {
        @Override
        public ContactDepartmentInfo createFromParcel(Parcel in) {
            return new ContactDepartmentInfo(in);
        }

        @Override
        public ContactDepartmentInfo[] newArray(int size) {
            return new ContactDepartmentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public long getLastValue() {
        return lastValue;
    }

    public String getMcode() {
        return mcode;
    }

    public long getOffsetValue() {
        return offsetValue;
    }

    public int getPageSize() {
        return pageSize;
    }

    public DeptUnit getUnit() {
        return unit;
    }

    public void setDepts(List<ContactsDepartmentInfo> depts) {
        this.depts = depts;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public void setOffsetValue(long offsetValue) {
        this.offsetValue = offsetValue;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setUnit(DeptUnit unit) {
        this.unit = unit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the layout the constructor reads: list, unit, offset, mcode, page,
        // page size, update time. A change on one side needs the same change on the other.
        dest.writeTypedList(depts);
        dest.writeParcelable(unit, flags);
        dest.writeLong(offsetValue);
        dest.writeString(mcode);
        dest.writeInt(lastPage);
        dest.writeInt(pageSize);
        dest.writeLong(lastUpdateTime);
    }
}
