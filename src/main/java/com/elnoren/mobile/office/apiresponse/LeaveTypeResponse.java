/*
 * Wraps a LeavePageBean payload on top of WiFiBaseResponse and makes it Parcelable. writeToParcel
 * writes only the payload and the Parcel constructor reads only that value, so the two stay in
 * step.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.LeavePageBean;

public class LeaveTypeResponse extends WiFiBaseResponse {
    private LeavePageBean data;

    public LeaveTypeResponse(Parcel in) {
        data = in.readParcelable(LeavePageBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: an empty LeavePageBean is created and stored the first time the payload
     * is missing.
     */
    public LeavePageBean getData() {
        if (data == null) {
            data = new LeavePageBean();
        }
        return data;
    }

    public void setData(LeavePageBean data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<LeaveTypeResponse> CREATOR = new Parcelable.Creator<LeaveTypeResponse>() {
        @Override
        public LeaveTypeResponse createFromParcel(Parcel in) {
            return new LeaveTypeResponse(in);
        }

        @Override
        public LeaveTypeResponse[] newArray(int size) {
            return new LeaveTypeResponse[size];
        }
    };
}
