/*
 * A result envelope for a reader list: the ReaderList payload, the raw JSON text, message and
 * error strings, and int result and error codes, all copied through a Parcel. writeToParcel puts
 * the nested ReaderList first and the two ints last, and the Parcel constructor must read in that
 * same order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TDataReaderList implements Parcelable {
    private ReaderList data;
    private String jsonData;
    private String msg;
    private String errorMsg;
    private int result;
    private int errorCode;

    @Override
    public int describeContents() {
        return 0;
    }

    public ReaderList getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(ReaderList data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the ReaderList's class name before its data so it can be rebuilt
        // later. A null data field is written as null and comes back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.jsonData);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
        dest.writeInt(this.errorCode);
    }

    public TDataReaderList() {
    }

    public TDataReaderList(Parcel in) {
        // ReaderList's class loader is passed so that the class named in the parcel can be found
        // when the nested object is rebuilt.
        this.data = in.readParcelable(ReaderList.class.getClassLoader());
        this.jsonData = in.readString();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
        this.errorCode = in.readInt();
    }

    public static final Parcelable.Creator<TDataReaderList> CREATOR = new Parcelable.Creator<TDataReaderList>() {
        @Override
        public TDataReaderList createFromParcel(Parcel source) {
            return new TDataReaderList(source);
        }

        @Override
        public TDataReaderList[] newArray(int size) {
            return new TDataReaderList[size];
        }
    };
}
