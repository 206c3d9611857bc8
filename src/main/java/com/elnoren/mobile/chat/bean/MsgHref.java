/*
 * Holds one link from a message that mixes text and links, together with the text it belongs to
 * and an integer type, and parcels the three values in the order href, key, type.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgHref implements Parcelable{
    private String href;// <a href>混排消息的内容
    private String key;// 所属文字内容
    /**
     * Written and read as a plain int; nothing in this class gives its values a meaning.
     */
    private int type;
    public MsgHref() {
    }

    public MsgHref(Parcel in) {
        href = in.readString();
        key = in.readString();
        type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHref() {
        return href;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Refills an existing instance in the same order the Parcel constructor and writeToParcel use,
     * so all three must change together.
     */
    public void readFromParcel(Parcel source) {
        href = source.readString();
        key = source.readString();
        type = source.readInt();

    }

    public void setHref(String pHref) {
        this.href = pHref;
    }

    public void setKey(String pKey) {
        this.key = pKey;
    }

    public void setType(int pType) {
        this.type = pType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(href);
        dest.writeString(key);
        dest.writeInt(type);
    }
    public static final Creator<MsgHref> CREATOR = new Creator<MsgHref>() {
        @Override
        public MsgHref createFromParcel(Parcel source) {
            return new MsgHref(source);
        }

        @Override
        public MsgHref[] newArray(int size) {
            return new MsgHref[size];
        }
    };
}
