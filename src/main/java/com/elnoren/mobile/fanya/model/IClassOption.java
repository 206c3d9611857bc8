/*
 * Record of one logged entry for a user: three strings plus a long insertion time, carried across
 * components as a Parcelable. Serialization relies on position alone. writeToParcel and the Parcel
 * constructor must therefore list userId, logData, uniqueId and insertTime in the same order.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IClassOption implements Parcelable {

    /**
     * Rebuilds a record from a Parcel by delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<IClassOption> CREATOR = new Parcelable.Creator<IClassOption>() {
        @Override
        public IClassOption createFromParcel(Parcel source) {
            return new IClassOption(source);
        }

        @Override
        public IClassOption[] newArray(int size) {
            return new IClassOption[size];
        }
    };
    /*用户id*/
    private String userId;
    /*记录内容*/
    private String logData;
    /*记录id*/
    private String uniqueId;
    /*插入时间*/
    private long insertTime;

    public IClassOption() {
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getLogData() {
        return logData;
    }

    public void setLogData(String logData) {
        this.logData = logData;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.logData);
        dest.writeString(this.uniqueId);
        // The time is a long and must be read with readLong. Reading it as an int would consume
        // only four of its eight bytes and misalign anything after it.
        dest.writeLong(this.insertTime);
    }

    public IClassOption(Parcel in) {
        this.userId = in.readString();
        this.logData = in.readString();
        this.uniqueId = in.readString();
        this.insertTime = in.readLong();
    }
}
