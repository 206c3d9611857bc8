package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "QRcodeToChatLimiteEntity")
public class QRcodeToChatLimiteEntity implements Parcelable {
    /**
     * On insert, Room treats an id of 0 as unset and assigns a new key; 0 is also the value a
     * no-argument instance starts with.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String uid;
    private String toUid;//被转发人id
    private long sendTime;


    public QRcodeToChatLimiteEntity(){}

    public QRcodeToChatLimiteEntity(Parcel in) {
        id = in.readLong();
        uid = in.readString();
        toUid = in.readString();
        sendTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getToUid() {
        return toUid;
    }

    public String getUid() {
        return uid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is parcelled too, so a row read back from a Parcel keeps its database key and
        // still matches the stored row.
        dest.writeLong(id);
        dest.writeString(uid);
        dest.writeString(toUid);
        dest.writeLong(sendTime);
    }
    public static final Creator<QRcodeToChatLimiteEntity> CREATOR = new Creator<QRcodeToChatLimiteEntity>() {
        @Override
        public QRcodeToChatLimiteEntity createFromParcel(Parcel in) {
            return new QRcodeToChatLimiteEntity(in);
        }

        @Override
        public QRcodeToChatLimiteEntity[] newArray(int size) {
            return new QRcodeToChatLimiteEntity[size];
        }
    };
}
