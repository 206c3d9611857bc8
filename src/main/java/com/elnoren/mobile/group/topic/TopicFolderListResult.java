/*
 * Parcelable holder for a folder list response: a result code, the folders, a message and an error
 * message. writeToParcel and the Parcel constructor must keep the same order (int, typed list,
 * string, string), or every later field reads shifted.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

public class TopicFolderListResult implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, as the Parcelable contract requires.
     */
    public static final Creator<TopicFolderListResult> CREATOR = new Creator<TopicFolderListResult>() {
        @Override
        public TopicFolderListResult createFromParcel(Parcel source) {
            return new TopicFolderListResult(source);
        }

        @Override
        public TopicFolderListResult[] newArray(int size) {
            return new TopicFolderListResult[size];
        }
    };
    private int result;
    private List<TopicFolder> data;
    private String message;
    private String errorMsg;

    public TopicFolderListResult(Parcel source) {
        result = source.readInt();
        // Pairs with writeTypedList, and yields null when a null list was written.
        data = source.createTypedArrayList(TopicFolder.CREATOR);
        message = source.readString();
        errorMsg = source.readString();
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<TopicFolder> getData() {
        return data;
    }

    public void setData(List<TopicFolder> data) {
        this.data = data;
    }

    /**
     * getMsg and setMsg read and write the message field.
     */
    public String getMsg() {
        return message;
    }

    public void setMsg(String msg) {
        this.message = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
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
        dest.writeInt(result);
        dest.writeTypedList(data);
        dest.writeString(message);
        dest.writeString(errorMsg);
    }
}
