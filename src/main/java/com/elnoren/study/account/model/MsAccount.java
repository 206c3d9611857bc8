/*
 * Holds an account's wfwfid, fid, puid and nick and passes them through a parcel, the long first
 * and then the three strings.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 钉钉账号信息
 *
 */

public class MsAccount implements Parcelable{
    /**
     * Starts at -1, which an instance from the no-arg constructor keeps until setWfwfid is called;
     * the Parcel constructor overwrites it with whatever was written.
     */
    private long wfwfid = -1 ;
    private String fid;
    private String puid;
    private String nick;
    public MsAccount(){}
    public static final Creator<MsAccount> CREATOR = new Creator<MsAccount>() {
        @Override
        public MsAccount createFromParcel(Parcel in) {
            return new MsAccount(in);
        }

        @Override
        public MsAccount[] newArray(int size) {
            return new MsAccount[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public String getFid() {
        return fid;
    }

    public String getNick() {
        return nick;
    }

    public String getPuid() {
        return puid;
    }

    public long getWfwfid() {
        return wfwfid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }

    /**
     * readLong in the constructor must stay first to match writeLong here; moving it after a
     * string would misread the bytes for every following field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(wfwfid);
        dest.writeString(fid);
        dest.writeString(puid);
        dest.writeString(nick);
    }
    public MsAccount(Parcel in) {
        wfwfid = in.readLong();
        fid = in.readString();
        puid = in.readString();
        nick = in.readString();
    }
}
