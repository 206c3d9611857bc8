/*
 * Response wrapper that adds a list of DalneTiaFile1 items to CloudBaseResponse and parcels that
 * list as a typed list.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 通用列表请求结果
 */
public class CloudCommonListResponse extends CloudBaseResponse implements Parcelable {
    private List<DalneTiaFile1> data;

    public List<DalneTiaFile1> getData() {
        return data;
    }

    public void setData(List<DalneTiaFile1> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CloudCommonListResponse() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the list size and then each element; a null list is written as
        // size -1.
        dest.writeTypedList(this.data);
    }

    public CloudCommonListResponse(Parcel in) {
        // createTypedArrayList rebuilds each element through DalneTiaFile1.CREATOR. It returns
        // null when size -1 was written, so data can come back null.
        this.data = in.createTypedArrayList(DalneTiaFile1.CREATOR);
    }

    public static final Parcelable.Creator<CloudCommonListResponse> CREATOR = new Creator<CloudCommonListResponse>() {
        @Override
        public CloudCommonListResponse createFromParcel(Parcel source) {
            return new CloudCommonListResponse(source);
        }

        @Override
        public CloudCommonListResponse[] newArray(int size) {
            return new CloudCommonListResponse[size];
        }
    };
}
