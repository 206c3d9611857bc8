/*
 * Wraps a single int error code so it can travel in a Parcel, for example nested inside
 * GroupErrorData. Both directions read or write just that one int, and a default-constructed bean
 * holds code 0.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ErrorMsgBean implements Parcelable {

    private int errorCode;

    public static final Creator<ErrorMsgBean> CREATOR = new Creator<ErrorMsgBean>() {
        @Override
        public ErrorMsgBean createFromParcel(Parcel source) {
            return new ErrorMsgBean(source);
        }

        @Override
        public ErrorMsgBean[] newArray(int size) {
            return new ErrorMsgBean[size];
        }
    };

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.errorCode);
    }

    public ErrorMsgBean() {
    }

    /**
     * Reads exactly the one int that writeToParcel wrote.
     */
    public ErrorMsgBean(Parcel in) {
        this.errorCode = in.readInt();
    }


}
