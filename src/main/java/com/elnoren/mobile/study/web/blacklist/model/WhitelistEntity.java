/*
 * Room row of the WhitelistEntity table with the same two columns as BlacklistEntity: an
 * auto-numbered id and a nullable text value in a field also named blackData. It is Parcelable by
 * writing id then blackData.
 */
package com.elnoren.mobile.study.web.blacklist.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "WhitelistEntity")
public class WhitelistEntity implements Parcelable {

    @PrimaryKey(autoGenerate = true)
    private long id;

    private String blackData;


    public WhitelistEntity() {
    }

    /**
     * Reads id then blackData, the order writeToParcel writes them in; a null blackData
     * round-trips as null.
     */
    public WhitelistEntity(Parcel in) {
        id = in.readLong();
        blackData = in.readString();
    }

    public static final Creator<WhitelistEntity> CREATOR = new Creator<WhitelistEntity>() {
        @Override
        public WhitelistEntity createFromParcel(Parcel in) {
            return new WhitelistEntity(in);
        }

        @Override
        public WhitelistEntity[] newArray(int size) {
            return new WhitelistEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBlackData() {
        return blackData;
    }

    public long getId() {
        return id;
    }

    public void setBlackData(String blackData) {
        this.blackData = blackData;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(blackData);
    }


    @Ignore
    public WhitelistEntity(long id, String blackData) {
        this.id = id;
        this.blackData = blackData;
    }
}
