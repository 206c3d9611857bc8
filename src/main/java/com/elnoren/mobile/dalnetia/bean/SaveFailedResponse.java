/*
 * Holds a message, a success flag and a long resource id, and can be passed through a Parcel.
 * Unlike the two response classes beside it, it has no base class, so its parcel holds only these
 * three values.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SaveFailedResponse implements Parcelable {
    private String msg;
    private boolean success;
    private long resid;

    public SaveFailedResponse() {
    }

    public String getMsg() {
        return msg;
    }

    public long getResid() {
        return resid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResid(long resid) {
        this.resid = resid;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        // Encoded as byte 1 or 0; the Parcel constructor treats any non-zero byte as true.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeLong(this.resid);
    }

    /**
     * Reads string, byte and long in the write order. resid stays a long, so an id above
     * 2147483647 survives intact.
     */
    public SaveFailedResponse(Parcel in) {
        this.msg = in.readString();
        this.success = in.readByte() != 0;
        this.resid = in.readLong();
    }

    public static final Parcelable.Creator<SaveFailedResponse> CREATOR = new Parcelable.Creator<SaveFailedResponse>() {
        @Override
        public SaveFailedResponse createFromParcel(Parcel source) {
            return new SaveFailedResponse(source);
        }

        @Override
        public SaveFailedResponse[] newArray(int size) {
            return new SaveFailedResponse[size];
        }
    };
}
