/*
 * Extends AttRedPacket with a long date and two strings, params and params_sign, and stays
 * parcelable by appending these after the parent's own fields.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.model.AttRedPacket;

public class RedPacketForPay extends AttRedPacket {
    private long date;
    private String params;
    private String params_sign;
    public RedPacketForPay(){}
    public int describeContents(){
        return 0;
    }
    public long getDate(){return date;}
    public String getParams(){return params;}
    public String getParams_sign(){return params_sign;}
    public void setDate(long date){
        this.date = date;
    }
    public void setParams(String params){
        this.params = params;
    }
    public void setParams_sign(String params_sign){
        this.params_sign = params_sign;
    }
    public static final Parcelable.Creator<RedPacketForPay> CREATOR = new Parcelable.Creator<RedPacketForPay>(){
        public RedPacketForPay createFromParcel(Parcel source){
            return new RedPacketForPay(source);
        }
        public RedPacketForPay[] newArray(int size){
            return new RedPacketForPay[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, then date, params and params_sign; the Parcel constructor must
        // mirror this order exactly.
        super.writeToParcel(dest, flags);
        dest.writeLong(date);
        dest.writeString(params);
        dest.writeString(params_sign);
    }
    public RedPacketForPay(Parcel in){
        // super(in) must consume the parent's portion before date is read, or date would be taken
        // from the parent's bytes.
        super(in);
        date = in.readLong();
        params = in.readString();
        params_sign = in.readString();

    }

}
