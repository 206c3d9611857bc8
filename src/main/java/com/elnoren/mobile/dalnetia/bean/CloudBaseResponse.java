/*
 * Carries a success flag and a message, and moves them through an Android Parcel by writing and
 * reading the same two fields in the same order.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common part of the cloud disk server's answers: whether the call succeeded and its message.
 * Subclasses add their data after these fields in the Parcel.
 */
public class CloudBaseResponse implements Parcelable {
    private boolean result;
    private String msg;

    public CloudBaseResponse() {
    }

    protected CloudBaseResponse(Parcel in) {
        // The flag travels as a single byte: any nonzero byte reads back as true, matching the 1
        // or 0 that writeToParcel writes.
        this.result = in.readByte() != 0;
        this.msg = in.readString();
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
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
        // The order here must match the Parcel constructor, flag byte first and then msg; swapping
        // them would make every read shift onto the wrong field.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeString(this.msg);
    }

    public static final Creator<CloudBaseResponse> CREATOR = new Creator<CloudBaseResponse>() {
        @Override
        public CloudBaseResponse createFromParcel(Parcel source) {
            return new CloudBaseResponse(source);
        }

        @Override
        public CloudBaseResponse[] newArray(int size) {
            return new CloudBaseResponse[size];
        }
    };
}
