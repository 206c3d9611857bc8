package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "MessageLimiteEntity")
public class MessageLimiteEntity implements Parcelable{
    /**
     * With autoGenerate on a long key, Room treats an id of 0 as unset and assigns a new id on
     * insert. A row meant to be new should therefore keep the default 0.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String uid;
    private String conversationId;
    private long sendTime;
    private int type;

    public MessageLimiteEntity() {
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getId() {
        return id;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is parcelled along with the other fields, so an entity read back from a Parcel
        // keeps the database id it had before.
        dest.writeLong(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.conversationId);
        dest.writeLong(this.sendTime);
        dest.writeInt(this.type);
    }

    public MessageLimiteEntity(Parcel in) {
        // Reads in the same order as writeToParcel: id, uid, conversationId, sendTime, type.
        this.id = in.readLong();
        this.uid = in.readString();
        this.conversationId = in.readString();
        this.sendTime = in.readLong();
        this.type = in.readInt();
    }

    public static final Creator<MessageLimiteEntity> CREATOR = new Creator<MessageLimiteEntity>() {
        @Override
        public MessageLimiteEntity createFromParcel(Parcel in) {
            return new MessageLimiteEntity(in);
        }

        @Override
        public MessageLimiteEntity[] newArray(int size) {
            return new MessageLimiteEntity[size];
        }
    };
}
