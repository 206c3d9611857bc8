/*
 * Carries a list of UnitPerson on top of the base response and parcels only that list:
 * writeToParcel does not call the parent's method and the Parcel constructor does not call
 * super(in), so base fields are not carried.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudUserListResponse extends CloudBaseResponse implements Parcelable {

    private List<UnitPerson> data;

    public List<UnitPerson> getData() {
        return data;
    }

    public void setData(List<UnitPerson> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores the size and then each element; createTypedArrayList below
        // rebuilds each one through UnitPerson.CREATOR and returns null for a null list.
        dest.writeTypedList(this.data);
    }

    public CloudUserListResponse() {
    }

    public CloudUserListResponse(Parcel in) {
        this.data = in.createTypedArrayList(UnitPerson.CREATOR);
    }

    public static final Parcelable.Creator<CloudUserListResponse> CREATOR = new Parcelable.Creator<CloudUserListResponse>() {
        @Override
        public CloudUserListResponse createFromParcel(Parcel source) {
            return new CloudUserListResponse(source);
        }

        @Override
        public CloudUserListResponse[] newArray(int size) {
            return new CloudUserListResponse[size];
        }
    };
}
