/*
 * Wraps a list of InviteCode entries together with a key string and three int flags, and parcels
 * them as one unit. The list is written through each entry's own writeToParcel and rebuilt with
 * InviteCode.CREATOR, so this layout depends on InviteCode's layout too.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InviteCodeData implements Parcelable {
    private String encKey;
    private int hasUnithp;
    private int hasDelete;
    /**
     * Keeps -1 only while the no-arg constructor is used and nothing sets it; parcelling copies
     * whatever value is present.
     */
    private int hasWfw = -1;
    private List<InviteCode> list;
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

    public InviteCodeData() {
    }

    public InviteCodeData(Parcel in) {
        encKey = in.readString();
        hasUnithp = in.readInt();
        hasDelete = in.readInt();
        hasWfw = in.readInt();
        // writeTypedList stores a null list as a -1 count, and this call then returns null rather
        // than an empty list, so callers of getList must handle null.
        list = in.createTypedArrayList(InviteCode.CREATOR);
    }

    public String getEncKey() {
        return encKey;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public int getHasUnithp() {
        return hasUnithp;
    }

    public int getHasWfw() {
        return hasWfw;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object.
     */
    public List<InviteCode> getList() {
        return list;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasUnithp(int hasUnithp) {
        this.hasUnithp = hasUnithp;
    }

    public void setHasWfw(int hasWfw) {
        this.hasWfw = hasWfw;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(encKey);
        dest.writeInt(hasUnithp);
        dest.writeInt(hasDelete);
        dest.writeInt(hasWfw);
        dest.writeTypedList(list);
    }
}
