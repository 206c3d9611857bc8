/*
 * Holds one selectable class entry: a numeric bId, a display name bName and a selection flag, and
 * makes it Parcelable. The selection state travels with the entry, so a list passed through a
 * Parcel keeps which entries were chosen. The flag is packed as one byte after the int and the
 * string.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseTopChooseClassItem implements Parcelable {
    private int bId;
    private String bName;
    private boolean isSelect;


    @Override
    public int describeContents() {
        return 0;
    }

    public int getbId() {
        return bId;
    }

    public String getbName() {
        return bName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * isSelect is plain mutable state with no checks. Nothing in this class stops several entries
     * in one list from being selected at once.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bId);
        dest.writeString(this.bName);
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    public BaseTopChooseClassItem() {
    }

    public BaseTopChooseClassItem(Parcel in) {
        this.bId = in.readInt();
        this.bName = in.readString();
        // Any nonzero byte becomes true, which matches the 1 or 0 written by writeToParcel.
        this.isSelect = in.readByte() != 0;
    }

    public static final Parcelable.Creator<BaseTopChooseClassItem> CREATOR = new Parcelable.Creator<BaseTopChooseClassItem>() {
        @Override
        public BaseTopChooseClassItem createFromParcel(Parcel source) {
            return new BaseTopChooseClassItem(source);
        }

        @Override
        public BaseTopChooseClassItem[] newArray(int size) {
            return new BaseTopChooseClassItem[size];
        }
    };
}
