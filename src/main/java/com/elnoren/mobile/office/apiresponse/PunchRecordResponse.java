/*
 * Wraps a PunchRecordListBean payload on top of WiFiBaseResponse and makes it Parcelable, writing
 * and reading only the payload. It also overrides the success accessors to use the inherited
 * success field directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.PunchRecordListBean;

public class PunchRecordResponse extends WiFiBaseResponse {

    private PunchRecordListBean data;

    public PunchRecordResponse(Parcel in) {
        data = in.readParcelable(PunchRecordListBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: an empty PunchRecordListBean is created and kept when no payload exists.
     */
    public PunchRecordListBean getData() {
        if (data == null) {
            data = new PunchRecordListBean();
        }
        return data;
    }

    /**
     * Reads the inherited success field directly.
     */
    @Override
    public boolean isSuccess() {

        return success;
    }

    public void setData(PunchRecordListBean data) {
        this.data = data;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<PunchRecordResponse> CREATOR = new Parcelable.Creator<PunchRecordResponse>() {
        @Override
        public PunchRecordResponse createFromParcel(Parcel in) {
            return new PunchRecordResponse(in);
        }

        @Override
        public PunchRecordResponse[] newArray(int size) {
            return new PunchRecordResponse[size];
        }
    };
}
