/*
 * Wraps a LateEarlyListEntity payload on top of WiFiBaseResponse and makes it Parcelable. Only the
 * payload crosses the parcel: writeToParcel writes that single field and the Parcel constructor
 * reads it back with the entity's class loader, so both sides must change together.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.LateEarlyListEntity;

public class LateEarlyListResponse extends WiFiBaseResponse {

    private LateEarlyListEntity data;

    public LateEarlyListResponse(Parcel in) {
        data = in.readParcelable(LateEarlyListEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * May return null, because nothing creates a default payload here.
     */
    public LateEarlyListEntity getData() {
        return data;
    }

    public void setData(LateEarlyListEntity data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<LateEarlyListResponse> CREATOR = new Parcelable.Creator<LateEarlyListResponse>() {
        @Override
        public LateEarlyListResponse createFromParcel(Parcel in) {
            return new LateEarlyListResponse(in);
        }

        @Override
        public LateEarlyListResponse[] newArray(int size) {
            return new LateEarlyListResponse[size];
        }
    };
}
