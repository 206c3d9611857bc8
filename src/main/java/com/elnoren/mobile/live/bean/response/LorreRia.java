/*
 * Carries a result code, a message and an integer data flag from a response, and moves them
 * through an Android Parcel; isValidate turns the flag into a yes or no answer.
 */
package com.elnoren.mobile.live.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LorreRia implements Parcelable {

    private int result;
    private String msg;

    /**
     * data=1 表示密码正确
     */

    private int data;

    public LorreRia() {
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
     * True only when data is exactly 1; any other value, including the default 0 of an instance
     * that was never filled, gives false.
     */
    public boolean isValidate() {
        return this.data == 1;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order is result, msg, data, and the Parcel constructor must read them back in that same
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.result);
        parcel.writeString(this.msg);
        parcel.writeInt(this.data);
    }

    public LorreRia(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.data = in.readInt();
    }

    public static final Creator<LorreRia> CREATOR = new Creator<LorreRia>() {
        @Override
        public LorreRia createFromParcel(Parcel source) {
            return new LorreRia(source);
        }

        @Override
        public LorreRia[] newArray(int size) {
            return new LorreRia[size];
        }
    };
}
