/*
 * Generic response wrapper with a raw JSON string, a message, an error message, an integer result
 * code and a typed MemberData payload. Only the four scalar fields go through the Parcel. The
 * payload is never written, so an instance rebuilt by CREATOR always has a null data field.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberListData<T> implements Parcelable {

    private String jsonData;
    private String msg;
    private String errorMsg;
    private int result;
    private MemberData<T> data;

    public MemberListData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public MemberData<T> getData() {
        return data;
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

    public void setData(MemberData<T> data) {
        this.data = data;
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
        // The write order (jsonData, msg, errorMsg, result) must match the read order in the
        // Parcel constructor exactly, or each field picks up another field's value.
        dest.writeString(this.jsonData);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
    }

    /**
     * A raw Creator is used, so the type argument T is not recorded; unparceled instances carry no
     * payload type.
     */
    public static final Creator<MemberListData> CREATOR = new Creator<MemberListData>() {
        public MemberListData createFromParcel(Parcel source) {
            return new MemberListData(source);
        }

        public MemberListData[] newArray(int size) {
            return new MemberListData[size];
        }
    };

    /**
     * Reads back in the same order the fields were written. Null strings round-trip as null.
     */
    public MemberListData(Parcel in) {
        this.jsonData = in.readString();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
    }
}
