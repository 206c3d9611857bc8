/*
 * Parcelable wrapper around a list of SortResource records. The list is written with
 * writeTypedList and read back with createTypedArrayList using SortResource.CREATOR, so each
 * element is flattened through SortResource's own writeToParcel.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

class SortResult implements Parcelable {

    private List<SortResource> successList;

    public SortResult(Parcel parcel) {
        // createTypedArrayList returns a new ArrayList, or null when a null list was written.
        this.successList = parcel.createTypedArrayList(SortResource.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<SortResource> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<SortResource> successList) {
        this.successList = successList;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.successList);
    }

    public static final Parcelable.Creator<SortResult> CREATOR = new Parcelable.Creator<SortResult>() {

        public SortResult createFromParcel(Parcel parcel) {
            return new SortResult(parcel);
        }

        public SortResult[] newArray(int len) {
            return new SortResult[len];
        }
    };

}
