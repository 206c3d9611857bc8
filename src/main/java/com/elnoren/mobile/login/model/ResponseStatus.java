/*
 * Wraps a server reply as a message, a success flag and a typed payload, and can be passed through
 * a Parcel.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回信息的状态
 */

public class ResponseStatus<T> implements Parcelable {
    private String msg;
    private boolean status;//true表示操作成功
    private T data;

    public ResponseStatus() {}

    /**
     * Only msg and status are read here, matching writeToParcel, so data is null on an instance
     * rebuilt from a parcel.
     */
    public ResponseStatus(Parcel in) {
        msg = in.readString();
        status = in.readByte() != 0;
    }

    /**
     * CREATOR uses the raw type, so rebuilt instances carry no type argument.
     */
    public static final Creator<ResponseStatus> CREATOR = new Creator<ResponseStatus>() {
        @Override
        public ResponseStatus createFromParcel(Parcel in) {
            return new ResponseStatus(in);
        }

        @Override
        public ResponseStatus[] newArray(int size) {
            return new ResponseStatus[size];
        }
    };

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isStatus() {
        return status;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeByte((byte) (status ? 1 : 0));
    }
}
