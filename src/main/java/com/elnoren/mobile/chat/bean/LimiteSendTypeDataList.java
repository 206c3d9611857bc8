/*
 * Carries a UnitLimit, a list of SenType and a warning url, without the link list, paging numbers
 * or version that LimiteDataList adds, and moves them through a Parcel. The order is unitLimit,
 * senTypeList, warningUrl in writeToParcel, readFromParcel and the Parcel constructor alike.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LimiteSendTypeDataList implements Parcelable{
    private UnitLimit unitLimit;
    private List<SenType> senTypeList;
    private String warningUrl;

    public LimiteSendTypeDataList() {
    }

    public List<SenType> getSenTypeList() {
        return senTypeList;
    }

    public UnitLimit getUnitLimit() {
        return unitLimit;
    }

    public String getWarningUrl() {
        return warningUrl;
    }

    public void setSenTypeList(List<SenType> senTypeList) {
        this.senTypeList = senTypeList;
    }

    public void setUnitLimit(UnitLimit unitLimit) {
        this.unitLimit = unitLimit;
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
        // writeParcelable writes the class name first, so a null unitLimit is recorded as such and
        // reads back as null.
        dest.writeParcelable(this.unitLimit, flags);
        dest.writeList(this.senTypeList);
        dest.writeString(this.warningUrl);
    }

    /**
     * Fills an existing instance in place. senTypeList is replaced with a new ArrayList before
     * reading, so a list held elsewhere is untouched, and a list written as null comes back empty.
     */
    public void readFromParcel(Parcel source) {
        this.unitLimit = source.readParcelable(UnitLimit.class.getClassLoader());
        this.senTypeList = new ArrayList<SenType>();
        source.readList(this.senTypeList, SenType.class.getClassLoader());
        this.warningUrl = source.readString();
    }

    public LimiteSendTypeDataList(Parcel in) {
        this.unitLimit = in.readParcelable(UnitLimit.class.getClassLoader());
        this.senTypeList = new ArrayList<SenType>();
        // The SenType class loader lets readList rebuild each element from the class name stored
        // with it.
        in.readList(this.senTypeList, SenType.class.getClassLoader());
        this.warningUrl = in.readString();
    }

    public static final Creator<LimiteSendTypeDataList> CREATOR = new Creator<LimiteSendTypeDataList>() {
        @Override
        public LimiteSendTypeDataList createFromParcel(Parcel source) {
            return new LimiteSendTypeDataList(source);
        }

        @Override
        public LimiteSendTypeDataList[] newArray(int size) {
            return new LimiteSendTypeDataList[size];
        }
    };
}
