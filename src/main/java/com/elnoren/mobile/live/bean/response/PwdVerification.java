/*
 * Carries a result code, a message and an integer data flag from a response, and moves them
 * through an Android Parcel; needVerify turns the flag into a boolean.
 */
package com.elnoren.mobile.live.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PwdVerification implements Parcelable {
    private int result;
    private String msg;

    /**
     * data=1 表示需要验证
     */
    private int data;

    public PwdVerification() {
    }

    public int getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    /**
     * True only when data is exactly 1; the default 0 of an unfilled instance and every other
     * value give false.
     */
    public boolean needVerify() {
        return data == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out as result, msg, data, and the Parcel constructor reads them in that order; a
     * Parcel stores no field names, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.result);
        parcel.writeString(this.msg);
        parcel.writeInt(this.data);
    }

    public PwdVerification(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.data = in.readInt();
    }

    public static final Parcelable.Creator<PwdVerification> CREATOR = new Parcelable.Creator<PwdVerification>() {
        @Override
        public PwdVerification createFromParcel(Parcel source) {
            return new PwdVerification(source);
        }

        @Override
        public PwdVerification[] newArray(int size) {
            return new PwdVerification[size];
        }
    };
}
