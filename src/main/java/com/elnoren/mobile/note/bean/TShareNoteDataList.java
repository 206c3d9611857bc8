/*
 * Wraps a TShareNoteList payload together with a message, an error message and an int result code,
 * and carries all four between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, because a Parcel is read back by position.
 * The framework rebuilds instances and arrays through the CREATOR field.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TShareNoteDataList implements Parcelable {

    private TShareNoteList data;
    private String msg;
    private String errorMsg;    //失败提示
    private int result;

    public TShareNoteDataList() {
    }

    public TShareNoteList getData() {
        return data;
    }

    public void setData(TShareNoteList data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the payload's class name, so the constructor can restore it with
        // TShareNoteList's class loader; a null data is written as null and comes back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
    }

    /**
     * Reads in exactly the order writeToParcel wrote (data, msg, errorMsg, result); changing the
     * order on one side only shifts every later field.
     */
    public TShareNoteDataList(Parcel in) {
        this.data = in.readParcelable(TShareNoteList.class.getClassLoader());
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
    }

    public static final Parcelable.Creator<TShareNoteDataList> CREATOR = new Parcelable.Creator<TShareNoteDataList>() {
        @Override
        public TShareNoteDataList createFromParcel(Parcel source) {
            return new TShareNoteDataList(source);
        }

        @Override
        public TShareNoteDataList[] newArray(int size) {
            return new TShareNoteDataList[size];
        }
    };
}
