/*
 * Holds one link rule (a type, a value, a deleted flag and the uuid of the SenType it belongs to)
 * and moves it through a Parcel. The parcel order is type, value, senTypeUuid, deleted, which
 * differs from the declaration order. writeToParcel, readFromParcel and the Parcel constructor
 * must all keep that order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Item ：对应每一条对应的链接规则
 */
public class LimiteLinkData implements Parcelable {
    private int type;//链接类型
    private String value;//规则值
    private int deleted;
    private String senTypeUuid;//所属类型的唯一标识符

    public LimiteLinkData() {
    }

    public int getDeleted() {
        return deleted;
    }

    public String getSenTypeUuid() {
        return senTypeUuid;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setSenTypeUuid(String pSenTypeUuid) {
        senTypeUuid = pSenTypeUuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.value);
        dest.writeString(this.senTypeUuid);
        // deleted is written last although it is declared third, and both readers expect it in
        // last place.
        dest.writeInt(this.deleted);
    }

    /**
     * Refills this existing instance instead of creating a new one. It reads in the same order as
     * the Parcel constructor, so a change to one must be made in the other.
     */
    public void readFromParcel(Parcel source) {
        this.type = source.readInt();
        this.value = source.readString();
        this.senTypeUuid = source.readString();
        this.deleted = source.readInt();
    }

    public LimiteLinkData(Parcel in) {
        this.type = in.readInt();
        this.value = in.readString();
        this.senTypeUuid = in.readString();
        this.deleted = in.readInt();
    }

    public static final Parcelable.Creator<LimiteLinkData> CREATOR = new Parcelable.Creator<LimiteLinkData>() {
        @Override
        public LimiteLinkData createFromParcel(Parcel source) {
            return new LimiteLinkData(source);
        }

        @Override
        public LimiteLinkData[] newArray(int size) {
            return new LimiteLinkData[size];
        }
    };
}
