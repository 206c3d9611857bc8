/*
 * Pairs the common response fields with a list of SaveFailedResponse entries and makes the pair
 * Parcelable; the parent's fields are written and read first, then the typed list, in that order
 * on both sides.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;

import java.util.List;

public class UnitCloudSaveResponse extends CloudBaseResponse {
    private List<SaveFailedResponse> data;

    /**
     * Leaves data null until setData is called; writeTypedList accepts null, and the reading side
     * then restores null.
     */
    public UnitCloudSaveResponse() {
    }

    public List<SaveFailedResponse> getData() {
        return data;
    }

    public void setData(List<SaveFailedResponse> _data) {
        this.data = _data;
    }


    public static final Creator<UnitCloudSaveResponse> CREATOR = new Creator<UnitCloudSaveResponse>() {
        @Override
        public UnitCloudSaveResponse createFromParcel(Parcel source) {
            return new UnitCloudSaveResponse(source);
        }

        @Override
        public UnitCloudSaveResponse[] newArray(int size) {
            return new UnitCloudSaveResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(data);
    }


    public UnitCloudSaveResponse(Parcel in) {
        super(in);
        data = in.createTypedArrayList(SaveFailedResponse.CREATOR);
    }
}
