/*
 * Holds a server reply made of a string payload, a message and an int result code, and passes it
 * between Android components as a Parcelable. No setters exist, so the fields are filled by the
 * Parcel constructor; the no-arg constructor leaves them null and 0.
 */
package com.elnoren.mobile.intelligentclassroomfeitu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectCodeInfo implements Parcelable {

    private String data;
    private String msg;
    private int result;

    public ConnectCodeInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    /**
     * The order here (string, string, int) must match the reads in the Parcel constructor.
     * Reordering one side without the other shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.data);
        dest.writeString(this.msg);
        dest.writeInt(this.result);
    }

    public ConnectCodeInfo(Parcel in) {
        this.data = in.readString();
        this.msg = in.readString();
        this.result = in.readInt();
    }

    /**
     * Used by Parcel and Bundle readers to rebuild instances through the Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<ConnectCodeInfo> CREATOR = new Parcelable.Creator<ConnectCodeInfo>() {
        @Override
        public ConnectCodeInfo createFromParcel(Parcel source) {
            return new ConnectCodeInfo(source);
        }

        @Override
        public ConnectCodeInfo[] newArray(int size) {
            return new ConnectCodeInfo[size];
        }
    };
}
