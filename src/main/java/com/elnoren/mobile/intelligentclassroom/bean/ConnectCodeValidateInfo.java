/*
 * Wraps a reply whose data is an integer, plus a text message and an integer result, and lets it
 * cross Android component boundaries as a Parcelable; it exposes getters only.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectCodeValidateInfo implements Parcelable{
    public static final Creator<ConnectCodeValidateInfo> CREATOR=new Creator<ConnectCodeValidateInfo>() {
        @Override
        public ConnectCodeValidateInfo createFromParcel(Parcel in) {
            return new ConnectCodeValidateInfo(in);
        }

        @Override
        public ConnectCodeValidateInfo[] newArray(int size) {
            return new ConnectCodeValidateInfo[size];
        }
    };
    private int data;
    private String msg;
    private int result;

    public ConnectCodeValidateInfo() {

    }

    /**
     * Order must mirror writeToParcel: an int for data, then msg, then result. Reading data here
     * with readString would misalign the rest of the parcel.
     */
    public ConnectCodeValidateInfo(Parcel in){
        data=in.readInt();
        msg=in.readString();
        result=in.readInt();
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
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
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data);
        dest.writeString(msg);
        dest.writeInt(result);
    }
}
