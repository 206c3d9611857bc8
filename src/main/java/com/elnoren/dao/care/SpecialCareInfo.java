/*
 * Room row type for special_care_info, keyed by ftuid, that can also be sent through a Parcel.
 * writeToParcel writes ftuid, tuid, id and insertTime in that order, and the Parcel constructor
 * reads them back in the same order. The two methods must therefore change together.
 */
package com.elnoren.dao.care;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;

@Entity(tableName = SpecialCareInfo.TABLE_NAME, primaryKeys = {"ftuid"})
public class SpecialCareInfo implements Parcelable {
    public static final String TABLE_NAME = "special_care_info";

    // Android looks up CREATOR by name to rebuild instances and arrays from a Parcel; each
    // instance is rebuilt through the Parcel constructor.
    public static final Creator<SpecialCareInfo> CREATOR = new Creator<SpecialCareInfo>() {
        @Override
        public SpecialCareInfo createFromParcel(Parcel in) {
            return new SpecialCareInfo(in);
        }

        @Override
        public SpecialCareInfo[] newArray(int size) {
            return new SpecialCareInfo[size];
        }
    };
    // @NonNull makes Room declare ftuid and tuid NOT NULL, but the no-argument constructor leaves
    // both null until their setters are called.
    @NonNull
    private String ftuid;
    @NonNull
    private String tuid;
    private String id;
    private String insertTime;

    public SpecialCareInfo() {
    }

    // 0 means the parcel content holds no file descriptors.
    public int describeContents() {
        return 0;
    }

    @NonNull
    public String getFtuid() {
        return ftuid;
    }

    public String getId() {
        return id;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getTuid() {
        return tuid;
    }

    public void setFtuid(@NonNull String ftuid) {
        this.ftuid = ftuid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.ftuid);
        out.writeString(this.tuid);
        out.writeString(this.id);
        out.writeString(this.insertTime);
    }

    public SpecialCareInfo(Parcel parcel) {
        this.ftuid = parcel.readString();
        this.tuid = parcel.readString();
        this.id = parcel.readString();
        this.insertTime = parcel.readString();
    }
}
