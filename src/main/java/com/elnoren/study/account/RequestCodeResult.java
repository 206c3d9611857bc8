/*
 * A send-code result made of a message and a boolean status, parceled as a string followed by one
 * byte.
 */
package com.elnoren.study.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发送验证码结果
 */
public class RequestCodeResult implements Parcelable {
    public static final Parcelable.Creator<RequestCodeResult> CREATOR = new Parcelable.Creator<RequestCodeResult>() {
        @Override
        public RequestCodeResult createFromParcel(Parcel source) {
            return new RequestCodeResult(source);
        }

        @Override
        public RequestCodeResult[] newArray(int size) {
            return new RequestCodeResult[size];
        }
    };
    private String mes;
    private boolean status;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMes(){
        return mes;
    }
    public boolean isStatus(){
        return status;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mes);
        // Parcel has no boolean write here, so the status goes out as one byte, 1 for true and 0
        // for false.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads mes before the status byte, matching writeToParcel, and treats any nonzero byte as
     * true; it is the only declared constructor.
     */
    public RequestCodeResult(Parcel in) {
        this.mes = in.readString();
        this.status = in.readByte() != 0;
    }


}
