/*
 * Room row of the BlacklistEntity table, holding an auto-numbered id and one nullable text value.
 * It can also be passed between Android components as a Parcelable by writing and reading those
 * two fields in a fixed order.
 */
package com.elnoren.mobile.study.web.blacklist.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "BlacklistEntity")
public class BlacklistEntity implements Parcelable {

    /**
     * Room treats an id of 0 as unset, so an entity inserted with the default 0 gets the next id
     * from the table.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;

    private String blackData;


    public BlacklistEntity() {
    }

    public BlacklistEntity(Parcel in) {
        id = in.readLong();
        blackData = in.readString();
    }

    public static final Creator<BlacklistEntity> CREATOR = new Creator<BlacklistEntity>() {
        @Override
        public BlacklistEntity createFromParcel(Parcel in) {
            return new BlacklistEntity(in);
        }

        @Override
        public BlacklistEntity[] newArray(int size) {
            return new BlacklistEntity[size];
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

    /**
     * The write order, id then blackData, must match the reads in the Parcel constructor, or the
     * fields come back misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(blackData);
    }
}
