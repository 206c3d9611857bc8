/*
 * Wraps a PunchBean payload on top of WiFiBaseResponse and makes it Parcelable, with only the
 * payload going through the parcel. It overrides the message accessors to use the inherited msg
 * field directly.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.PunchBean;

public class PunchResponse extends WiFiBaseResponse {

    private PunchBean data;

    public PunchResponse(Parcel in) {
        data = in.readParcelable(PunchBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike several sibling responses, this returns null when no payload was set or parcelled.
     */
    public PunchBean getData() {
        return data;
    }

    /**
     * Reads the inherited msg field directly.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    public void setData(PunchBean data) {
        this.data = data;
    }

    @Override
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Parcelable.Creator<PunchResponse> CREATOR = new Parcelable.Creator<PunchResponse>() {
        @Override
        public PunchResponse createFromParcel(Parcel in) {
            return new PunchResponse(in);
        }

        @Override
        public PunchResponse[] newArray(int size) {
            return new PunchResponse[size];
        }
    };
}
