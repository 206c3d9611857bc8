/*
 * Holds one page of the recommendation feed as Gson decodes it: the paging values, the Resource
 * list and four page-level counters. parseRecommendList filters and types the list in place, then
 * copies the counters into each RecommendNote. writeToParcel writes the fields in declaration
 * order, and the Parcel constructor reads them in exactly that order. A new field must be added at
 * the same position in both.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class RecommendListData implements Parcelable {

    private String lastValue;
    private int lastPage;
    private int pageSize;
    /**
     * May be null after decoding; parseRecommendList checks this before it filters the entries.
     */
    private List<Resource> list;

    private int wCardNumber;//	整站关注卡片数	number
    private int wContributorNumber;//	整站贡献者用户数	number
    private int zCardNumber;//	专业关注卡片数	number
    private int zContributorNumber;//	专业贡献者用户数	number

    public int getLastPage() {
        return lastPage;
    }

    public String getLastValue() {
        return lastValue;
    }

    public List<Resource> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getwCardNumber() {
        return wCardNumber;
    }

    public int getwContributorNumber() {
        return wContributorNumber;
    }

    public int getzCardNumber() {
        return zCardNumber;
    }

    public int getzContributorNumber() {
        return zContributorNumber;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<Resource> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setwCardNumber(int wCardNumber) {
        this.wCardNumber = wCardNumber;
    }

    public void setwContributorNumber(int wContributorNumber) {
        this.wContributorNumber = wContributorNumber;
    }

    public void setzCardNumber(int zCardNumber) {
        this.zCardNumber = zCardNumber;
    }

    public void setzContributorNumber(int zContributorNumber) {
        this.zContributorNumber = zContributorNumber;
    }

    /**
     * The no-argument constructor lets Gson create the object before it fills the fields.
     */
    public RecommendListData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lastValue);
        dest.writeInt(this.lastPage);
        dest.writeInt(this.pageSize);
        // writeTypedList writes -1 for a null list, and createTypedArrayList below then returns
        // null, so a null list stays null after the round trip.
        dest.writeTypedList(this.list);
        dest.writeInt(this.wCardNumber);
        dest.writeInt(this.wContributorNumber);
        dest.writeInt(this.zCardNumber);
        dest.writeInt(this.zContributorNumber);
    }

    public RecommendListData(Parcel in) {
        this.lastValue = in.readString();
        this.lastPage = in.readInt();
        this.pageSize = in.readInt();
        // Each entry is rebuilt through Resource.CREATOR, which must match what writeTypedList
        // wrote for that type.
        this.list = in.createTypedArrayList(Resource.CREATOR);
        this.wCardNumber = in.readInt();
        this.wContributorNumber = in.readInt();
        this.zCardNumber = in.readInt();
        this.zContributorNumber = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<RecommendListData> CREATOR = new Parcelable.Creator<RecommendListData>() {
        @Override
        public RecommendListData createFromParcel(Parcel source) {
            return new RecommendListData(source);
        }

        @Override
        public RecommendListData[] newArray(int size) {
            return new RecommendListData[size];
        }
    };
}
