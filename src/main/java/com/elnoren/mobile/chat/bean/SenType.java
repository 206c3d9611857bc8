/*
 * Holds a message-prompt record (a numeric id, text, uuid, value and a list of MsgHref entries)
 * and moves it across Android Parcels. writeToParcel, the Parcel constructor and readFromParcel
 * all use one field order: id, msg, uuid, value, msgHref. A new field must go into all three at
 * the same position. The CREATOR feeds the Parcel constructor, while readFromParcel refills an
 * instance that already exists.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SenType implements Parcelable {

    /**
     * 消息提示内容
     */
    private String msg;
    /**
     * 消息提示类型
     */
    private int id;
    private String uuid;
    private String value;
    private List<MsgHref> msgHref;

    /**
     * Required by Parcelable. Android calls it to rebuild single instances and arrays when
     * unparcelling.
     */
    public static final Creator<SenType> CREATOR = new Creator<SenType>() {
        @Override
        public SenType createFromParcel(Parcel source) {
            return new SenType(source);
        }

        @Override
        public SenType[] newArray(int size) {
            return new SenType[size];
        }
    };

    public SenType() {
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public List<MsgHref> getMsgHref() {
        return msgHref;
    }

    public String getUuid() {
        return uuid;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Overwrites every field of this object in write order, so an existing instance can be reused
     * instead of allocating a new one.
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readInt();
        this.msg = source.readString();
        this.uuid = source.readString();
        this.value = source.readString();
        this.msgHref = source.createTypedArrayList(MsgHref.CREATOR);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsg(String pMsg) {
        msg = pMsg;
    }

    public void setMsgHref(List<MsgHref> pMsgHref) {
        msgHref = pMsgHref;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.msg);
        dest.writeString(this.uuid);
        dest.writeString(this.value);
        // A null list is written as a marker that createTypedArrayList reads back as null, so null
        // survives the round trip.
        dest.writeTypedList(this.msgHref);
    }

    public SenType(Parcel in) {
        this.id = in.readInt();
        this.msg = in.readString();
        this.uuid = in.readString();
        this.value = in.readString();
        this.msgHref = in.createTypedArrayList(MsgHref.CREATOR);
    }
}
