package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of the attendance server's answers: the success flag and the message. Each
 * subclass adds its data and parcels what it needs.
 */
public class WiFiBaseResponse implements Parcelable {
    protected boolean success;
    protected String msg;

    public WiFiBaseResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(success ? (byte) 1 : (byte) 0);
        dest.writeString(msg);
    }
}
