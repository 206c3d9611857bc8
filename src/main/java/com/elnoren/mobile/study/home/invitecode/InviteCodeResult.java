/*
 * Parcelable holder for one invite-code request outcome: the result code, message, error code and
 * text, an InviteCodeResultData payload and sysid. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, and any added field has to keep both in step.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

public class InviteCodeResult implements Parcelable {
    public static final Creator<InviteCodeResult> CREATOR = new Creator<InviteCodeResult>() {
        @Override
        public InviteCodeResult createFromParcel(Parcel source) {
            return new InviteCodeResult(source);
        }

        @Override
        public InviteCodeResult[] newArray(int size) {
            return new InviteCodeResult[size];
        }
    };
    /**
     * Filled by InviteCodeResponseParser, which handles values 1 to 6 and treats any other as an
     * error carrying errorCode and errorMsg.
     */
    private int result;
    private String msg;
    private int errorCode;
    private String errorMsg;
    /**
     * May be null, for example for result 1 or 3 or when the error branch finds no msg object.
     */
    private InviteCodeResultData data;
    private String sysid;

    public InviteCodeResult() {
    }

    public InviteCodeResult(Parcel in) {
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
        // The payload's class loader is passed so the nested Parcelable can be recreated; a null
        // written by writeParcelable reads back as null.
        this.data = in.readParcelable(InviteCodeResultData.class.getClassLoader());
        this.sysid = in.readString();
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public InviteCodeResultData getData() {
        return data;
    }

    public void setData(InviteCodeResultData data) {
        this.data = data;
    }

    public String getSysid() {
        return sysid;
    }

    public void setSysid(String sysid) {
        this.sysid = sysid;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
        // Written in the fifth position, matching the read order in the Parcel constructor.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.sysid);
    }
}
