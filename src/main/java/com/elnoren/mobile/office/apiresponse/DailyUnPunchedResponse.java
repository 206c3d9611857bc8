/*
 * Response wrapper carrying one DailyUnPunchedPersonListBean as its only parcelled field. Its
 * success accessors work on the field inherited from WiFiBaseResponse.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.DailyListBean;
import com.elnoren.mobile.office.bean.DailyUnPunchedPersonListBean;

public class DailyUnPunchedResponse  extends WiFiBaseResponse {
    private DailyUnPunchedPersonListBean data;

    public DailyUnPunchedResponse(Parcel in) {
        data = in.readParcelable(DailyListBean.class.getClassLoader());
    }

    public static final Creator<DailyUnPunchedResponse> CREATOR = new Creator<DailyUnPunchedResponse>() {
        @Override
        public DailyUnPunchedResponse createFromParcel(Parcel in) {
            return new DailyUnPunchedResponse(in);
        }

        @Override
        public DailyUnPunchedResponse[] newArray(int size) {
            return new DailyUnPunchedResponse[size];
        }
    };

    public DailyUnPunchedPersonListBean getData() {
        // A null data becomes an empty person-list bean that is stored, so repeated calls return
        // the same object and never null.
        if (data == null) {
            data = new DailyUnPunchedPersonListBean();
        }
        return data;
    }

    @Override
    public boolean isSuccess() {
        // Returns the inherited field directly, which setSuccess below writes.
        return success;
    }

    public void setData(DailyUnPunchedPersonListBean data) {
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
        // Only data is parcelled, so success is left out of the parcel.
        dest.writeParcelable(data, flags);
    }

}
