/*
 * Parcelable page of recommended resources: a page number, a count and the Resource list. Fields
 * are written and read in the same order: page, count, then the list.
 */
package com.elnoren.mobile.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class RecommendResourceList implements Parcelable {
    private int page;
    private int count;
    private List<Resource> resourceList;

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<Resource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Resource> resourceList) {
        this.resourceList = resourceList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.page);
        dest.writeInt(this.count);
        dest.writeTypedList(this.resourceList);
    }

    public RecommendResourceList() {
    }

    public RecommendResourceList(Parcel in) {
        this.page = in.readInt();
        this.count = in.readInt();
        // The list is rebuilt with Resource.CREATOR. A list written as null reads back as null.
        this.resourceList = in.createTypedArrayList(Resource.CREATOR);
    }

    public static final Parcelable.Creator<RecommendResourceList> CREATOR = new Parcelable.Creator<RecommendResourceList>() {
        @Override
        public RecommendResourceList createFromParcel(Parcel source) {
            return new RecommendResourceList(source);
        }

        @Override
        public RecommendResourceList[] newArray(int size) {
            return new RecommendResourceList[size];
        }
    };
}
