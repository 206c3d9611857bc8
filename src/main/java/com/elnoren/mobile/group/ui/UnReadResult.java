/*
 * Parcelable holder for a result code, a data string and a message. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order: int, then the two strings.
 */
package com.elnoren.mobile.group.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class UnReadResult implements Parcelable {

    private int result;
    private String data;
    private String msg;

    public UnReadResult() {
    }

    public UnReadResult(Parcel in) {
        result = in.readInt();
        data = in.readString();
        msg = in.readString();
    }

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, so that constructor's read
     * order must match writeToParcel.
     */
    public static final Creator<UnReadResult> CREATOR = new Creator<UnReadResult>() {
        @Override
        public UnReadResult createFromParcel(Parcel in) {
            return new UnReadResult(in);
        }

        @Override
        public UnReadResult[] newArray(int size) {
            return new UnReadResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order result, data, msg must match the reads in the Parcel constructor, or the
        // fields come back shifted.
        dest.writeInt(result);
        dest.writeString(data);
        dest.writeString(msg);
    }
}
