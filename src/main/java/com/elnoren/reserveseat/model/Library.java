/*
 * Holds one library record so it can be passed through an Android Parcel and shown as an item in a
 * picker. The Parcel constructor reads the fields in exactly the order that writeToParcel writes
 * them: fid, lname, pinyin, simplepinyin, lid, position, cname. Those two methods must therefore
 * change together. The text shown in the picker is lname.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

import ui.picker.PickerViewTextProvider;

/**
 *
 * 图书馆
 */

public class Library implements Parcelable,PickerViewTextProvider{

    /**
     * The Parcel machinery uses this factory to rebuild single instances and typed lists, such as
     * the librarys list in School. It hands each rebuild to the Parcel constructor.
     */
    public static final Creator<Library> CREATOR = new Creator<Library>() {
        @Override
        public Library createFromParcel(Parcel source) {
            return  new Library(source);
        }

        @Override
        public Library[] newArray(int size) {
            return new Library[size];
        }
    };
    private int fid;
    private String lname;
    private String pinyin;
    private String simplepinyin;
    private int lid;
    private String position;
    private String cname;

    /**
     * Values in a Parcel carry no names and are read back by position. A read reordered here but
     * not in writeToParcel would put values into the wrong fields. For example, reading lid before
     * lname would take a string slot as an int.
     */
    public Library(Parcel in){
        fid = in.readInt();
        lname = in.readString();
        pinyin = in.readString();
        simplepinyin = in.readString();
        lid = in.readInt();
        position = in.readString();
        cname = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(lname);
        dest.writeString(pinyin);
        dest.writeString(simplepinyin);
        dest.writeInt(lid);
        dest.writeString(position);
        dest.writeString(cname);
    }

    public String getCname() {
        return cname;
    }

    public int getFid() {
        return fid;
    }

    public int getLid() {
        return lid;
    }

    public String getLname() {
        return lname;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPosition() {
        return position;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setLid(int lid) {
        this.lid = lid;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    /**
     * The picker shows lname as this item's label, so a library with no lname set has no text.
     */
    @Override
    public String getPickerViewText() {
        return lname;
    }
}
