/*
 * Holds seven values (an int id and six strings: two URLs, three prompt texts and a raw JSON
 * string) and lets them be passed as an Android Parcelable. Callers fill it through the
 * no-argument constructor and setters. writeToParcel flattens the fields, and CREATOR rebuilds an
 * instance through the Parcel constructor, which must read in exactly the order they were written.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能: 网页绑定账号信息类 <p/>
 */

public class AccountInfoMerge implements Parcelable{
    private String boundUrl;                //绑定/解绑url
    private String tipTitle;
    private String tipUname;
    private String tipPwd;
    private String loginUrl;
    private String jsonString;
    private int id;

    public AccountInfoMerge(){}

    public String getBoundUrl() {
        return boundUrl;
    }

    public int getId() {
        return id;
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getTipPwd() {
        return tipPwd;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public String getTipUname() {
        return tipUname;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    /**
     * Android calls createFromParcel when unparceling. newArray only allocates an empty typed
     * array of the requested size for the caller to fill.
     */
    public static final Creator<AccountInfoMerge> CREATOR = new Creator<AccountInfoMerge>() {
        @Override
        public AccountInfoMerge createFromParcel(Parcel in) {
            return new AccountInfoMerge(in);
        }

        @Override
        public AccountInfoMerge[] newArray(int size) {
            return new AccountInfoMerge[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, boundUrl, loginUrl, tipTitle, tipUname, tipPwd, jsonString, which
        // is not the declaration order. A Parcel carries no field names, so each read on the other
        // side simply takes the next value.
        dest.writeInt(id);
        dest.writeString(boundUrl);
        dest.writeString(loginUrl);
        dest.writeString(tipTitle);
        dest.writeString(tipUname);
        dest.writeString(tipPwd);
        dest.writeString(jsonString);
    }
    /**
     * Reads in writeToParcel's sequence. Swapping, say, loginUrl and tipTitle here would silently
     * exchange those two strings.
     */
    public AccountInfoMerge(Parcel in) {
        id = in.readInt();
        boundUrl = in.readString();
        loginUrl = in.readString();
        tipTitle= in.readString();
        tipUname= in.readString();
        tipPwd= in.readString();
        jsonString= in.readString();
    }
}
