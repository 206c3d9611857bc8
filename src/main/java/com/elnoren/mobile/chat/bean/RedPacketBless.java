/*
 * Holds two blessing texts for a red packet, a general one and a prize one, and parcels them in
 * the order bless, then prizeBless.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RedPacketBless implements Parcelable {
    private String bless;
    private String prizeBless;

    public RedPacketBless(){}

    /**
     * Reads the two strings in write order. Either may be null, since writeString and readString
     * carry null through.
     */
    public RedPacketBless(Parcel in) {
        bless = in.readString();
        prizeBless = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBless() {
        return bless;
    }

    public String getPrizeBless() {
        return prizeBless;
    }

    public void setBless(String bless) {
        this.bless = bless;
    }

    public void setPrizeBless(String prizeBless) {
        this.prizeBless = prizeBless;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bless);
        dest.writeString(prizeBless);
    }

    public static final Creator<RedPacketBless> CREATOR = new Creator<RedPacketBless>() {
        @Override
        public RedPacketBless createFromParcel(Parcel in) {
            return new RedPacketBless(in);
        }

        @Override
        public RedPacketBless[] newArray(int size) {
            return new RedPacketBless[size];
        }
    };
}
