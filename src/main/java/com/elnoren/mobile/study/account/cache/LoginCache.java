/*
 * Holds one saved login entry (mobile, encrypted password and creation time) and makes it
 * Parcelable so it can travel in a Bundle or Intent. The Parcel constructor and writeToParcel must
 * handle the fields in the same order.
 */
package com.elnoren.mobile.study.account.cache;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginCache implements Parcelable {
    private String mobile;
    private String encryptPwd;
    private long createTime;

    public LoginCache() {
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getEncryptPwd() {
        return encryptPwd;
    }

    public String getMobile() {
        return mobile;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEncryptPwd(String encryptPwd) {
        this.encryptPwd = encryptPwd;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is returned.
        return 0;
    }

    /**
     * Reads mobile, encryptPwd, then createTime, matching the write order in writeToParcel;
     * reordering either side shifts every later value.
     */
    public LoginCache(Parcel in) {
        mobile = in.readString();
        encryptPwd = in.readString();
        createTime = in.readLong();
    }

    public static final Creator<LoginCache> CREATOR = new Creator<LoginCache>() {

        @Override
        public LoginCache createFromParcel(Parcel source) {
            return new LoginCache(source);
        }

        @Override
        public LoginCache[] newArray(int size) {
            return new LoginCache[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeString(encryptPwd);
        dest.writeLong(createTime);
    }
}
