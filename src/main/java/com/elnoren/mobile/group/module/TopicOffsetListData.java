/*
 * Generic response wrapper with a raw JSON string, a message, an error message, an integer result
 * code and a TopicOffsetData payload. Only the four scalar fields cross the Parcel. The payload is
 * not written, so an instance rebuilt by CREATOR has a null data field even though TopicOffsetData
 * is itself Parcelable.
 */
package com.elnoren.mobile.group.module;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicOffsetListData<T> implements Parcelable {

    private String jsonData;
    private String msg;
    private String errorMsg;
    private int result;
    private TopicOffsetData<T> data;

    public TopicOffsetListData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TopicOffsetData<T> getData() {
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

    public void setData(TopicOffsetData<T> data) {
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
        // The order jsonData, msg, errorMsg, result must stay the same as in the Parcel
        // constructor, or the strings shift into each other's fields.
        dest.writeString(this.jsonData);
        dest.writeString(this.msg);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.result);
    }

    /**
     * A raw Creator is used, so the type argument T is not recorded when instances are rebuilt.
     */
    public static final Creator<TopicOffsetListData> CREATOR = new Creator<TopicOffsetListData>() {
        public TopicOffsetListData createFromParcel(Parcel source) {
            return new TopicOffsetListData(source);
        }

        public TopicOffsetListData[] newArray(int size) {
            return new TopicOffsetListData[size];
        }
    };

    /**
     * Reads the four scalar fields in exactly the order they were written; data is left null.
     */
    public TopicOffsetListData(Parcel in) {
        this.jsonData = in.readString();
        this.msg = in.readString();
        this.errorMsg = in.readString();
        this.result = in.readInt();
    }
}
