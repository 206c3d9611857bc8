/*
 * Response wrapper carrying one CountBean as its only parcelled field.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.CountBean;

public class DailyCountResponse extends WiFiBaseResponse {
    private CountBean data;

    public DailyCountResponse(Parcel in) {
        // Must stay in step with the single writeParcelable call in writeToParcel.
        data = in.readParcelable(CountBean.class.getClassLoader());
    }

    public static final Creator<DailyCountResponse> CREATOR = new Creator<DailyCountResponse>() {
        @Override
        public DailyCountResponse createFromParcel(Parcel in) {
            return new DailyCountResponse(in);
        }

        @Override
        public DailyCountResponse[] newArray(int size) {
            return new DailyCountResponse[size];
        }
    };

    public CountBean getData() {
        // An empty CountBean is substituted and stored, so callers never get null. After this
        // call, that empty bean is also what writeToParcel writes.
        if (data == null) {
            data = new CountBean();
        }
        return data;
    }

    public void setData(CountBean data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

}
