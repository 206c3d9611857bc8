/*
 * Carries three limit groups, msgNum, msgPerson and msgQR, each made of an int count, an int time
 * and a prompt string, and passes them across Android Parcels. The Parcel constructor and
 * writeToParcel share one order that differs from the field declaration order, so the two must be
 * edited together.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitLimit implements Parcelable {


    private String msgNumMsg;
    /**
     * 单位时间的错误提示内容
     */
    private String msgPersonMsg;
    private int msgPerson;
    private int msgPersonTime;
    /**
     * 二维码提示内容
     */
    private String msgQRMsg;
    private int msgQRTime;
    private int msgQR;
    private int msgNumTime;
    private int msgNum;


    /**
     * Lets Android rebuild the object through the Parcel constructor. That constructor is the only
     * one declared, so every instance starts from a Parcel.
     */
    public static final Creator<UnitLimit> CREATOR = new Creator<UnitLimit>() {
        @Override
        public UnitLimit createFromParcel(Parcel in) {
            return new UnitLimit(in);
        }

        @Override
        public UnitLimit[] newArray(int size) {
            return new UnitLimit[size];
        }
    };

    /**
     * Reads the msgNum group (count, time, message), then msgPerson with its message before its
     * time, then msgQR with its message before its time. writeToParcel must match this exactly.
     * Otherwise every later field shifts, for example an int is read where a string was written.
     */
    public UnitLimit(Parcel in) {
        msgNum = in.readInt();
        msgNumTime = in.readInt();
        msgNumMsg = in.readString();
        msgPerson = in.readInt();
        msgPersonMsg = in.readString();
        msgPersonTime = in.readInt();
        msgQR = in.readInt();
        msgQRMsg = in.readString();
        msgQRTime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public int getMsgNum() {
        return msgNum;
    }

    public String getMsgNumMsg() {
        return msgNumMsg;
    }

    public int getMsgNumTime() {
        return msgNumTime;
    }

    public int getMsgPerson() {
        return msgPerson;
    }

    public String getMsgPersonMsg() {
        return msgPersonMsg;
    }

    public int getMsgPersonTime() {
        return msgPersonTime;
    }

    public int getMsgQR() {
        return msgQR;
    }

    public String getMsgQRMsg() {
        return msgQRMsg;
    }

    public int getMsgQRTime() {
        return msgQRTime;
    }


    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public void setMsgNumMsg(String msgNumMsg) {
        this.msgNumMsg = msgNumMsg;
    }

    public void setMsgNumTime(int msgNumTime) {
        this.msgNumTime = msgNumTime;
    }

    public void setMsgPerson(int msgPerson) {
        this.msgPerson = msgPerson;
    }

    public void setMsgPersonMsg(String msgPersonMsg) {
        this.msgPersonMsg = msgPersonMsg;
    }

    public void setMsgPersonTime(int msgPersonTime) {
        this.msgPersonTime = msgPersonTime;
    }

    public void setMsgQR(int msgQR) {
        this.msgQR = msgQR;
    }

    public void setMsgQRMsg(String msgQRMsg) {
        this.msgQRMsg = msgQRMsg;
    }

    public void setMsgQRTime(int msgQRTime) {
        this.msgQRTime = msgQRTime;
    }

    /**
     * Mirrors the Parcel constructor's order. Null strings are written as null markers and read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgNum);
        dest.writeInt(msgNumTime);
        dest.writeString(msgNumMsg);
        dest.writeInt(msgPerson);
        dest.writeString(msgPersonMsg);
        dest.writeInt(msgPersonTime);
        dest.writeInt(msgQR);
        dest.writeString(msgQRMsg);
        dest.writeInt(msgQRTime);
    }
}
