/*
 * Wraps a MonthlyCountBean payload on top of WiFiBaseResponse and makes it Parcelable. The payload
 * is the only value written by writeToParcel and the only value read by the Parcel constructor, so
 * any added field has to be added to both in the same position.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.MonthlyCountBean;

public class MonthlyCountResponse extends WiFiBaseResponse {

    private MonthlyCountBean data;

    public MonthlyCountResponse(Parcel in) {
        data = in.readParcelable(MonthlyCountBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lazily creates and stores an empty MonthlyCountBean, so callers never see null.
     */
    public MonthlyCountBean getData() {
        if (data == null) {
            data = new MonthlyCountBean();
        }
        return data;
    }

    public void setData(MonthlyCountBean data) {
        this.data = data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<MonthlyCountResponse> CREATOR = new Parcelable.Creator<MonthlyCountResponse>() {
        @Override
        public MonthlyCountResponse createFromParcel(Parcel in) {
            return new MonthlyCountResponse(in);
        }

        @Override
        public MonthlyCountResponse[] newArray(int size) {
            return new MonthlyCountResponse[size];
        }
    };
}
