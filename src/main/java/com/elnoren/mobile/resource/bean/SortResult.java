/*
 * Parcelable wrapper around a list of SortResource entries. Its only state is the list, written
 * and read as a typed list.
 */
package com.elnoren.mobile.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SortResult implements Parcelable {
    private List<SortResource> successList;

    public List<SortResource> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<SortResource> successList) {
        this.successList = successList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry is written through SortResource's own writeToParcel. The constructor rebuilds
        // them with SortResource.CREATOR.
        dest.writeTypedList(this.successList);
    }

    public SortResult() {
    }

    public SortResult(Parcel in) {
        this.successList = in.createTypedArrayList(SortResource.CREATOR);
    }

    public static final Parcelable.Creator<SortResult> CREATOR = new Parcelable.Creator<SortResult>() {
        @Override
        public SortResult createFromParcel(Parcel source) {
            return new SortResult(source);
        }

        @Override
        public SortResult[] newArray(int size) {
            return new SortResult[size];
        }
    };
}
