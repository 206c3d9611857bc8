/*
 * Holds a three-field server reply (result code, message and integer data) and passes it between
 * Android components as a Parcelable. isValidate is true only when data equals 1.
 */
package com.elnoren.mobile.rklive.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

public class LorreRia implements Parcelable {
    private int result;
    private String msg;
    private int data;

    public LorreRia() {
    }

    @Override
    public int describeContents() {
        return 0;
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

    public boolean isValidate(){
        return data==1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is result, msg, then data, and it must match the read order in the
        // Parcel constructor or the fields land in the wrong slots.
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeInt(this.data);
    }

    public LorreRia(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.data = in.readInt();
    }

    public static final Parcelable.Creator<LorreRia> CREATOR = new Parcelable.Creator<LorreRia>() {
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
