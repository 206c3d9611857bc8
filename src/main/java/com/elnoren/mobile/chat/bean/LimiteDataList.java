/*
 * Groups a list of LimiteLinkData with two paging numbers, a UnitLimit, a list of SenType, a
 * warning url and a version, and moves them through a Parcel. writeToParcel, the Parcel
 * constructor and readFromParcel all share one field order. readFromParcel refills an existing
 * instance in place, while CREATOR builds a new instance from the parcel.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LimiteDataList implements Parcelable {
    private List<LimiteLinkData> list;
    private long lastValue;
    private int lastPage;
    private int pageSize;
    private UnitLimit unitLimit;
    private List<SenType> senTypeList;
    private String warningUrl;
    private long version;

    public LimiteDataList() {
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<LimiteLinkData> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<SenType> getSenTypeList() {
        return senTypeList;
    }

    public UnitLimit getUnitLimit() {
        return unitLimit;
    }

    public long getVersion() {
        return version;
    }

    public String getWarningUrl() {
        return warningUrl;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<LimiteLinkData> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSenTypeList(List<SenType> senTypeList) {
        this.senTypeList = senTypeList;
    }

    public void setUnitLimit(UnitLimit unitLimit) {
        this.unitLimit = unitLimit;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setWarningUrl(String pWarningUrl) {
        warningUrl = pWarningUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList stores each element together with its class name, so every element must be a
        // type Parcel can write. A null list is written as a length of -1.
        dest.writeList(this.list);
        dest.writeLong(this.lastValue);
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        // writeParcelable writes the UnitLimit class name before its data, so a null unitLimit
        // reads back as null.
        dest.writeParcelable(this.unitLimit, flags);
        dest.writeList(this.senTypeList);
        dest.writeString(this.warningUrl);
        // version is written last, after warningUrl, and both readers read it last.
        dest.writeLong(version);
    }

    /**
     * Performs the same reads as the Parcel constructor, so keep it, the constructor and
     * writeToParcel in step. Both lists are replaced by new ArrayLists before reading. A list a
     * caller still holds is therefore left unchanged, and a list written as null comes back empty
     * rather than null.
     */
    public void readFromParcel(Parcel source) {
        this.list = new ArrayList<LimiteLinkData>();
        // The LimiteLinkData class loader lets readList find the class named for each element as
        // it rebuilds it.
        source.readList(this.list, LimiteLinkData.class.getClassLoader());
        this.lastValue = source.readLong();
        this.lastPage = source.readInt();
        this.pageSize = source.readInt();
        this.unitLimit = source.readParcelable(UnitLimit.class.getClassLoader());
        this.senTypeList = new ArrayList<SenType>();
        source.readList(this.senTypeList, SenType.class.getClassLoader());
        this.warningUrl = source.readString();
        version = source.readLong();
    }

    public LimiteDataList(Parcel in) {
        this.list = new ArrayList<LimiteLinkData>();
        in.readList(this.list, LimiteLinkData.class.getClassLoader());
        this.lastValue = in.readLong();
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        this.unitLimit = in.readParcelable(UnitLimit.class.getClassLoader());
        this.senTypeList = new ArrayList<SenType>();
        in.readList(this.senTypeList, SenType.class.getClassLoader());
        this.warningUrl = in.readString();
        version = in.readLong();
    }

    public static final Parcelable.Creator<LimiteDataList> CREATOR = new Parcelable.Creator<LimiteDataList>() {
        @Override
        public LimiteDataList createFromParcel(Parcel source) {
            return new LimiteDataList(source);
        }

        @Override
        public LimiteDataList[] newArray(int size) {
            return new LimiteDataList[size];
        }
    };
}
