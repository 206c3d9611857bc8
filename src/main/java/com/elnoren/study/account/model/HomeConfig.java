/*
 * Holds one home-screen entry's settings as plain fields and moves them between Android components
 * as a Parcel. writeToParcel writes the ten fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same sequence. The accessors only
 * read and replace fields with no checks, so any int and any null string are kept as given.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *         home_type
 *         1-课程
 *         2-好友
 *         3-群组
 *         4-更多
 *         5-讨论组
 */
public class HomeConfig implements Parcelable {
    private String dwcode;
    private int canDel;//是否用户可删除 1:不可删除；0:可删除
    private int dwtype;
    private String weburl;
    private int isshowcode;//实时登录审核码是否在IM页面显示 1 显示，0 不显示
    private String displayname;
    private int hometype;
    private int id;
    private int sort;
    private int rid;

    /**
     * Reads each value in the exact order writeToParcel writes it. The stream carries no field
     * names, so swapping two reads of the same type, such as id and sort, quietly exchanges their
     * values, and changing one field's type shifts every later field.
     */
    public HomeConfig(Parcel in) {
        dwcode = in.readString();
        canDel = in.readInt();
        dwtype = in.readInt();
        weburl = in.readString();
        isshowcode = in.readInt();
        displayname = in.readString();
        hometype = in.readInt();
        id = in.readInt();
        sort = in.readInt();
        rid = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild instances from a parcel; it
     * only forwards to the Parcel constructor.
     */
    public static final Creator<HomeConfig> CREATOR = new Creator<HomeConfig>() {
        @Override
        public HomeConfig createFromParcel(Parcel in) {
            return new HomeConfig(in);
        }

        @Override
        public HomeConfig[] newArray(int size) {
            return new HomeConfig[size];
        }
    };

    public int getCanDel() {
        return canDel;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getDwtype() {
        return dwtype;
    }

    public int getHometype() {
        return hometype;
    }

    public int getId() {
        return id;
    }

    public int getIsshowcode() {
        return isshowcode;
    }

    public int getRid() {
        return rid;
    }

    public int getSort() {
        return sort;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setCanDel(int canDel) {
        this.canDel = canDel;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }

    public void setHometype(int hometype) {
        this.hometype = hometype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsshowcode(int isshowcode) {
        this.isshowcode = isshowcode;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through writeString, so a null dwcode, weburl or displayname comes back as null.
     * Any field added here needs a matching read at the same position in the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dwcode);
        dest.writeInt(canDel);
        dest.writeInt(dwtype);
        dest.writeString(weburl);
        dest.writeInt(isshowcode);
        dest.writeString(displayname);
        dest.writeInt(hometype);
        dest.writeInt(id);
        dest.writeInt(sort);
        dest.writeInt(rid);
    }
}
