/*
 * Response wrapper carrying one DailyListBean as its only parcelled field. Its success accessors
 * read and write the success field inherited from WiFiBaseResponse.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.DailyListBean;

public class DailyDetailsResponse extends WiFiBaseResponse {
    private DailyListBean data;

    public DailyDetailsResponse(Parcel in) {
        data = in.readParcelable(DailyListBean.class.getClassLoader());
    }

    public static final Creator<DailyDetailsResponse> CREATOR = new Creator<DailyDetailsResponse>() {
        @Override
        public DailyDetailsResponse createFromParcel(Parcel in) {
            return new DailyDetailsResponse(in);
        }

        @Override
        public DailyDetailsResponse[] newArray(int size) {
            return new DailyDetailsResponse[size];
        }
    };

    public DailyListBean getData() {
        // Missing data is replaced by an empty DailyListBean that is kept, so getData never
        // returns null and repeated calls return the same object.
        if (data == null) {
            data = new DailyListBean();
        }
        return data;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setData(DailyListBean data) {
        this.data = data;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only data is written, so the success flag is not part of this parcel.
        dest.writeParcelable(data, flags);
    }

}
