/*
 * Holds a reply made of a text data value, a text message and an integer result, and carries it
 * between Android components as a Parcelable. The class has getters only, so values come from the
 * parcel constructor or stay at their defaults of null and 0.
 */
package com.elnoren.mobile.intelligentclassroom.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述：投屏所需的信息
 */
public class ConnectCodeInfo implements Parcelable {
    public static final Creator<ConnectCodeInfo> CREATOR=new Creator<ConnectCodeInfo>() {
        @Override
        public ConnectCodeInfo createFromParcel(Parcel in) {
            return new ConnectCodeInfo(in);
        }

        @Override
        public ConnectCodeInfo[] newArray(int size) {
            return new ConnectCodeInfo[size];
        }
    };

    private String data;
    private String msg;
    private int result;

    public ConnectCodeInfo() {

    }

    /**
     * Reads fields in the order writeToParcel writes them: data, msg, result. Changing one order
     * without the other shifts every later field.
     */
    public ConnectCodeInfo(Parcel in){
         data=in.readString();
         msg=in.readString();
         result=in.readInt();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(msg);
        dest.writeInt(result);
    }
}
