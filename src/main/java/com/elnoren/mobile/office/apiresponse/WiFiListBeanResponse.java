/*
 * Wraps a WiFiListBean payload on top of WiFiBaseResponse and makes it Parcelable. The no-argument
 * constructor builds an empty instance, and the Parcel constructor restores only the payload that
 * writeToParcel wrote. The success accessors are overridden to read and write the inherited field
 * directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.WiFiListBean;

public  class WiFiListBeanResponse extends WiFiBaseResponse {

    private WiFiListBean data;

    /**
     * Leaves the payload null; getData fills it in on demand.
     */
    public WiFiListBeanResponse() {
    }

    public WiFiListBeanResponse(Parcel in) {
        data = in.readParcelable(WiFiListBean.class.getClassLoader());
    }

    /**
     * Never returns null: an empty WiFiListBean is created and stored on first access when the
     * payload is missing.
     */
    public WiFiListBean getData() {
        if (data == null) {
            data = new WiFiListBean();
        }
        return data;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setData(WiFiListBean data) {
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
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<WiFiListBeanResponse> CREATOR = new Parcelable.Creator<WiFiListBeanResponse>() {
        @Override
        public WiFiListBeanResponse createFromParcel(Parcel in) {
            return new WiFiListBeanResponse(in);
        }

        @Override
        public WiFiListBeanResponse[] newArray(int size) {
            return new WiFiListBeanResponse[size];
        }
    };
}
