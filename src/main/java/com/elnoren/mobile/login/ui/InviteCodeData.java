/*
 * Plain data holder for encKey, the hasUnithp flag and a list of InviteUnit, made Parcelable so it
 * can travel in Intents and Bundles.
 */
package com.elnoren.mobile.login.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.InviteUnit;

import java.util.List;

// 邀请码data
public class InviteCodeData implements Parcelable {
    private String encKey;
    private int hasUnithp;      //是否有黄页
    private List<InviteUnit> list;

    public InviteCodeData() {
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public int getHasUnithp() {
        return hasUnithp;
    }

    public void setHasUnithp(int hasUnithp) {
        this.hasUnithp = hasUnithp;
    }

    public List<InviteUnit> getList() {
        return list;
    }

    public void setList(List<InviteUnit> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor: encKey, hasUnithp, then the typed list.
     * Changing only one side misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encKey);
        dest.writeInt(hasUnithp);
        dest.writeTypedList(list);
    }

    public static final Creator<InviteCodeData> CREATOR = new Creator<InviteCodeData>() {
        @Override
        public InviteCodeData createFromParcel(Parcel in) {
            return new InviteCodeData(in);
        }

        @Override
        public InviteCodeData[] newArray(int size) {
            return new InviteCodeData[size];
        }
    };
    /**
     * Rebuilds the list through InviteUnit.CREATOR; a null list written by writeTypedList comes
     * back as null.
     */
    public InviteCodeData(Parcel in){
        encKey = in.readString();
        hasUnithp = in.readInt();
        list = in.createTypedArrayList(InviteUnit.CREATOR);
    }
}
