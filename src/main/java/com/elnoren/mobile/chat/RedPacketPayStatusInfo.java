/*
 * Parcelable wrapper around a single int payStatus, which defaults to 0 and is written and read as
 * one int.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacketPayStatusInfo implements Parcelable {
    private int payStatus;
    public RedPacketPayStatusInfo(){}
    public int describeContents(){
        return 0;
    }
    public int getPayStatus(){
        return payStatus;
    }

    public void setPayStatus(int payStatus){
        this.payStatus = payStatus;
    }
    /**
     * CREATOR rebuilds instances through the Parcel constructor, which reads back just the int
     * that writeToParcel wrote.
     */
    public static final Creator<RedPacketPayStatusInfo> CREATOR = new Creator<RedPacketPayStatusInfo>(){
        public RedPacketPayStatusInfo createFromParcel(Parcel source){
            return new RedPacketPayStatusInfo(source);
        }
        public RedPacketPayStatusInfo[] newArray(int size){
            return new RedPacketPayStatusInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(payStatus);
    }
    public RedPacketPayStatusInfo(Parcel in){
        payStatus = in.readInt();
    }

}
