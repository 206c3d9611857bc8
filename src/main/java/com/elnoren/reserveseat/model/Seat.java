/*
 * Holds one seat's four int fields, sid, enable, snumber and canSelect, and moves them through a
 * Parcel in that order. LibraryRoom uses this CREATOR to rebuild its seat list.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Seat implements Parcelable{

    public static final Creator<Seat> CREATOR = new Creator<Seat>() {
        @Override
        public Seat createFromParcel(Parcel source) {
           return new Seat(source);
        }

        @Override
        public Seat[] newArray(int size) {
            return new Seat[size];
        }
    };
    private int sid;
    /**
     * enable and canSelect are stored as ints, not booleans. This class gives no meaning to any
     * particular value.
     */
    private int enable;
    private int snumber;
    private int canSelect;

    /**
     * All four fields are ints, so a misordered read here would not fail. It would silently swap
     * values; for example, reading snumber before enable would give each field the other's number.
     */
    public Seat(Parcel in){
        sid = in.readInt();
        enable = in.readInt();
        snumber = in.readInt();
        canSelect = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must stay sid, enable, snumber, canSelect to match the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sid);
        dest.writeInt(enable);
        dest.writeInt(snumber);
        dest.writeInt(canSelect);
    }

    public int getCanSelect() {
        return canSelect;
    }

    public int getEnable() {
        return enable;
    }

    public int getSid() {
        return sid;
    }

    public int getSnumber() {
        return snumber;
    }

    public void setCanSelect(int canSelect) {
        this.canSelect = canSelect;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSnumber(int snumber) {
        this.snumber = snumber;
    }
}
