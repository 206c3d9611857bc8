/*
 * Response wrapper carrying one DailyWorkHoursBean as its only parcelled field.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;

import com.elnoren.mobile.office.bean.DailyWorkHoursBean;

public class DailyWorkHoursResponse extends WiFiBaseResponse {
    private DailyWorkHoursBean data;

    public DailyWorkHoursResponse(Parcel in) {
        // Must stay in step with the single writeParcelable call in writeToParcel.
        data = in.readParcelable(DailyWorkHoursBean.class.getClassLoader());
    }

    public static final Creator<DailyWorkHoursResponse> CREATOR = new Creator<DailyWorkHoursResponse>() {
        @Override
        public DailyWorkHoursResponse createFromParcel(Parcel in) {
            return new DailyWorkHoursResponse(in);
        }

        @Override
        public DailyWorkHoursResponse[] newArray(int size) {
            return new DailyWorkHoursResponse[size];
        }
    };

    public DailyWorkHoursBean getData() {
        // Unlike the daily count and details responses, no empty default is created here, so this
        // returns null when nothing was read or set.
        return data;
    }

    public void setData(DailyWorkHoursBean data) {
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
