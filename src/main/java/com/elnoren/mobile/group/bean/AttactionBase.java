/*
 * Wraps a list of AttactionItem entries in a response that also has a result code, a message and
 * an error message, and makes the whole response Parcelable. The list is written first and read
 * first. The Parcel constructor must mirror writeToParcel's order: list, int, string, string.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttactionBase implements Parcelable {

    private List<AttactionItem> data;
    private int result;
    private String msg;
    private String errorMsg;

    /**
     * Leaves every field at its default (data, msg and errorMsg null, result 0) until the setters
     * fill them.
     */
    public AttactionBase() {
    }

    public List<AttactionItem> getData() {
        return data;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setData(List<AttactionItem> data) {
        this.data = data;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
        dest.writeInt(this.result);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
    }

    public AttactionBase(Parcel in) {
        // Each element is rebuilt by AttactionItem.CREATOR. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        this.data = in.createTypedArrayList(AttactionItem.CREATOR);
        this.result = in.readInt();
        this.msg = in.readString();
        this.errorMsg = in.readString();
    }

    public static final Parcelable.Creator<AttactionBase> CREATOR = new Parcelable.Creator<AttactionBase>() {
        @Override
        public AttactionBase createFromParcel(Parcel source) {
            return new AttactionBase(source);
        }

        @Override
        public AttactionBase[] newArray(int size) {
            return new AttactionBase[size];
        }
    };
}
