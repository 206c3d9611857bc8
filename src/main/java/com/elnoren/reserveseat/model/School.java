/*
 * Holds one school record with its list of libraries, so it can be passed through a Parcel and
 * shown in a picker by cname. The library list sits in the middle of the parcel layout, between
 * dongxiaoqu and simplepinyin. Each nested Library is read and written by its own methods, so that
 * class's field order is also part of this layout. The constructor mirrors writeToParcel exactly.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

import ui.picker.PickerViewTextProvider;

import java.util.List;

/**
 *
 *学校
 */

public class School implements Parcelable,PickerViewTextProvider{

    /**
     * Rebuilds a school, including its nested libraries, by handing the Parcel to the constructor.
     */
    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel source) {
            return new School(source);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };
    private int fid;
    private String inserttime;
    private String dongxiaoqu;
    /**
     * The setter stores the given list reference and the getter returns the same reference, so
     * callers share one list with this school.
     */
    private List<Library> librarys;
    private String simplepinyin;
    private String cname;
    private String position;
    private int cid;

    public School(Parcel in){
        fid = in.readInt();
        inserttime = in.readString();
        dongxiaoqu = in.readString();
        // The count is read first, then each Library through Library.CREATOR. The reads that
        // follow only line up if every Library consumes exactly what its writeToParcel produced.
        librarys = in.createTypedArrayList(Library.CREATOR);
        simplepinyin = in.readString();
        cname = in.readString();
        position = in.readString();
        cid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(inserttime);
        dest.writeString(dongxiaoqu);
        // Writes the element count, then each Library's own fields. A null list is written as a
        // marker that the constructor turns back into null.
        dest.writeTypedList(librarys);
        dest.writeString(simplepinyin);
        dest.writeString(cname);
        dest.writeString(position);
        dest.writeInt(cid);
    }

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public String getDongxiaoqu() {
        return dongxiaoqu;
    }

    public int getFid() {
        return fid;
    }

    public String getInserttime() {
        return inserttime;
    }

    public List<Library> getLibrarys() {
        return librarys;
    }

    public String getPosition() {
        return position;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setDongxiaoqu(String dongxiaoqu) {
        this.dongxiaoqu = dongxiaoqu;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public void setLibrarys(List<Library> librarys) {
        this.librarys = librarys;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    /**
     * The picker label here is cname, while a Library in the list is labeled by its lname.
     */
    @Override
    public String getPickerViewText() {
        return cname;
    }
}
