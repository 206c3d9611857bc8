/*
 * Same reply shape as ConnectCodeInfo, except that the payload is an int, so the parcel layout is
 * int, string, int. The no-arg constructor leaves all fields at 0 or null, and there are no
 * setters; only the Parcel constructor fills them.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectCodeValidateInfo implements Parcelable {
    private int data;
    private String msg;
    private int result;

    public ConnectCodeValidateInfo() {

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

    /**
     * Reads in the Parcel constructor must follow this exact sequence: data as int, msg as string,
     * result as int. A mismatch reads the string bytes as ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.data);
        dest.writeString(this.msg);
        dest.writeInt(this.result);
    }

    public ConnectCodeValidateInfo(Parcel in) {
        this.data = in.readInt();
        this.msg = in.readString();
        this.result = in.readInt();
    }

    /**
     * Rebuilds instances through the Parcel constructor whenever one is read back from a Parcel or
     * a Bundle.
     */
    public static final Parcelable.Creator<ConnectCodeValidateInfo> CREATOR = new Parcelable.Creator<ConnectCodeValidateInfo>() {
        @Override
        public ConnectCodeValidateInfo createFromParcel(Parcel source) {
            return new ConnectCodeValidateInfo(source);
        }

        @Override
        public ConnectCodeValidateInfo[] newArray(int size) {
            return new ConnectCodeValidateInfo[size];
        }
    };
}
