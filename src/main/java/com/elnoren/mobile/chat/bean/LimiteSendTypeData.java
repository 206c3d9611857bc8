/*
 * A Room table row keyed by fid that stores one json string, and that can also be passed through a
 * Parcel. Exactly two strings move, fid then json, in that order on both write and read.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "LimiteSendTypeData")
public class LimiteSendTypeData implements Parcelable {
    private String json;
    @PrimaryKey
    @NonNull
    private String fid;

    public LimiteSendTypeData() {
    }

    public String getFid() {
        return fid;
    }

    public String getJson() {
        return json;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fid);
        dest.writeString(this.json);
    }

    public LimiteSendTypeData(Parcel in) {
        // Reads fid first and json second, matching writeToParcel.
        this.fid = in.readString();
        this.json = in.readString();
    }

    public static final Creator<LimiteSendTypeData> CREATOR = new Creator<LimiteSendTypeData>() {
        @Override
        public LimiteSendTypeData createFromParcel(Parcel source) {
            return new LimiteSendTypeData(source);
        }

        @Override
        public LimiteSendTypeData[] newArray(int size) {
            return new LimiteSendTypeData[size];
        }
    };
}
