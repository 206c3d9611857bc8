/*
 * Holds one remembered login as a plain bean that can pass between Android components as a Parcel,
 * be copied with clone, and be sorted by when it was last saved. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.elnoren.mobile.settings.account;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalAccount implements Parcelable, Cloneable, Comparable<LocalAccount> {

    /**
     * Rebuilds instances through the Parcel constructor; Parcelable lookups find it by the public
     * static name CREATOR.
     */
    public static final Creator<LocalAccount> CREATOR = new Creator<LocalAccount>() {
        public LocalAccount createFromParcel(Parcel in) {
            return new LocalAccount(in);
        }

        public LocalAccount[] newArray(int size) {
            return new LocalAccount[size];
        }
    };
    private String puid;
    private String fid;
    private String account;
    private String switchInfo;
    private String schoolName;
    // 取Account::name
    private String name;
    private String avatar; // Account::pic
    // 保存时间戳，用于排序
    private long timestamp;
    /**
     * Goes into the Parcel right after account, not in the order the fields are declared.
     */
    private String cookies;

    public LocalAccount() {
    }

    /**
     * Object.clone copies every field into a new instance, so the clone shares the same String
     * objects rather than duplicating them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Zero means the parcel holds no special contents such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCookies() {
        return cookies;
    }

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getSwitchInfo() {
        return switchInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSwitchInfo(String switchInfo) {
        this.switchInfo = switchInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * The order is puid, fid, account, cookies, switchInfo, schoolName, name, avatar, then the
     * long timestamp. A Parcel carries no field names, so reading in any other order would shift
     * values into the wrong fields.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(fid);
        dest.writeString(account);
        dest.writeString(cookies);
        dest.writeString(switchInfo);
        dest.writeString(schoolName);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeLong(timestamp);
    }

    public LocalAccount(Parcel in) {
        puid = in.readString();
        fid = in.readString();
        account = in.readString();
        cookies = in.readString();
        switchInfo = in.readString();
        schoolName = in.readString();
        name = in.readString();
        avatar = in.readString();
        timestamp = in.readLong();
    }

    /**
     * Sorts by timestamp ascending, so the oldest save comes first; for example, 1000 against 2000
     * gives a negative result. Two accounts with equal timestamps compare as 0 even when their
     * puids differ.
     */
    @Override
    public int compareTo(LocalAccount o) {
        return Long.compare(timestamp, o.timestamp);
    }
}
