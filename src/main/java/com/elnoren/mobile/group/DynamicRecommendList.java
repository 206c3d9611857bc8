/*
 * Wraps a typed list of DynamicRecommend entries for passing through a Parcel, writing type and
 * then the list, and reading them back in the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicRecommendList implements Parcelable {
    private int type;
    private List<DynamicRecommend> list;

    public DynamicRecommendList() {
    }

    public DynamicRecommendList(Parcel in) {
        type = in.readInt();
        // readList fills a fresh ArrayList, so a rebuilt object always has a non-null list, which
        // is empty when an empty list was written.
        list = new ArrayList<>();
        in.readList(list, TopicImage.class.getClassLoader());
    }

    public static final Creator<DynamicRecommendList> CREATOR = new Creator<DynamicRecommendList>() {
        @Override
        public DynamicRecommendList createFromParcel(Parcel in) {
            return new DynamicRecommendList(in);
        }

        @Override
        public DynamicRecommendList[] newArray(int size) {
            return new DynamicRecommendList[size];
        }
    };

    public List<DynamicRecommend> getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public void setList(List<DynamicRecommend> list) {
        this.list = list;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        // A null list is swapped for an empty one before writing. This also changes the field
        // itself, so getList returns an empty list afterwards instead of null.
        if (list == null) {
            list = new ArrayList<>();
        }
        parcel.writeList(list);
    }
}
