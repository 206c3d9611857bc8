/*
 * Carries the reply to a password-status query between components as a Parcelable. needVerify
 * reduces the integer data to a yes or no: only 1 means a prompt is required, and any other value,
 * including the default 0, means no prompt. The field layout and parcel order match LorreRia's.
 */
package com.elnoren.mobile.rklive.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Same wire shape as LorreRia, but here data decides whether a password prompt is needed.
 */
public class PwdVerification implements Parcelable {
    private int result;
    private String msg;
    private int data;

    public PwdVerification() {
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

    public boolean needVerify(){
        return data==1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeInt(this.data);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a msg written as null comes back as
     * null.
     */
    public PwdVerification(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.data = in.readInt();
    }

    public static final Parcelable.Creator<PwdVerification> CREATOR = new Parcelable.Creator<PwdVerification>() {
        @Override
        public PwdVerification createFromParcel(Parcel source) {
            return new PwdVerification(source);
        }

        @Override
        public PwdVerification[] newArray(int size) {
            return new PwdVerification[size];
        }
    };
}
