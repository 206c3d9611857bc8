/*
 * Holds a message, a numeric code, a success flag and a CloudVideoObject payload, and moves them
 * through a Parcel in that order. Unlike the other response classes here, it extends nothing. It
 * therefore parcels its own msg and code rather than delegating to a superclass.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.CloudVideoObject;

public class CloudMediaResponse implements Parcelable{
    private String msg;

    private int code;

    private boolean result;

    private CloudVideoObject data;

    public CloudMediaResponse() {
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public CloudVideoObject getData() {
        return data;
    }

    public void setData(CloudVideoObject data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg);
        dest.writeInt(this.code);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.result ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    public CloudMediaResponse(Parcel in) {
        this.msg = in.readString();
        this.code = in.readInt();
        // The reader treats any non-zero byte as true, which matches the 1 written for true.
        this.result = in.readByte() != 0;
        // The nested payload is read with CloudVideoObject's class loader, so the class name
        // written by writeParcelable can be resolved. A null payload reads back as null.
        this.data = in.readParcelable(CloudVideoObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<CloudMediaResponse> CREATOR = new Parcelable.Creator<CloudMediaResponse>() {
        @Override
        public CloudMediaResponse createFromParcel(Parcel source) {
            return new CloudMediaResponse(source);
        }

        @Override
        public CloudMediaResponse[] newArray(int size) {
            return new CloudMediaResponse[size];
        }
    };
}
