/*
 * Holds one set of access settings (account key, catalogue id and name, login flags and URL, extra
 * config and a usable flag) as plain fields, and moves them between Android components through
 * Parcel. writeToParcel writes the values and the Parcel constructor reads them back, both in one
 * fixed order. equals and hashCode both cover all nine fields, so instances behave consistently as
 * map keys or set members.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResControl implements Parcelable {

    private String accountKey;
    private int available;
    private String cataName;
    private String cataid;
    private int loginId;
    private String loginUrl;
    private int needLogin;
    private String otherConfig;
    private String usable;


    /**
     * Reads the fields in exactly the order writeToParcel writes them, three as ints and the rest
     * as strings. Adding, removing or reordering a field on one side only would shift every later
     * read and corrupt the object.
     */
    public ResControl(Parcel source) {
        accountKey = source.readString();
        available = source.readInt();
        cataName = source.readString();
        cataid = source.readString();
        loginId = source.readInt();
        loginUrl = source.readString();
        needLogin = source.readInt();
        otherConfig = source.readString();
        usable = source.readString();

    }

    /**
     * Lets the Parcel framework rebuild instances and typed arrays; newArray only allocates,
     * leaving each slot null.
     */
    public static final Creator<ResControl> CREATOR = new Creator<ResControl>() {
        @Override
        public ResControl createFromParcel(Parcel source) {
            return new ResControl(source);
        }

        @Override
        public ResControl[] newArray(int size) {
            return new ResControl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the three int fields first as a cheap early exit, then the six strings null-safely.
     * Two null values count as equal, while null and an empty string do not. A subclass instance
     * never equals this class, because the class objects must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResControl that = (ResControl) o;

        if (available != that.available) return false;
        if (loginId != that.loginId) return false;
        if (needLogin != that.needLogin) return false;
        if (accountKey != null ? !accountKey.equals(that.accountKey) : that.accountKey != null)
            return false;
        if (cataName != null ? !cataName.equals(that.cataName) : that.cataName != null)
            return false;
        if (cataid != null ? !cataid.equals(that.cataid) : that.cataid != null) return false;
        if (loginUrl != null ? !loginUrl.equals(that.loginUrl) : that.loginUrl != null)
            return false;
        if (otherConfig != null ? !otherConfig.equals(that.otherConfig) : that.otherConfig != null)
            return false;
        return usable != null ? usable.equals(that.usable) : that.usable == null;
    }

    /**
     * Folds the same nine fields with the usual multiplier 31, so objects that are equal under
     * equals hash alike. A null string contributes 0, so an object with every field null or zero
     * hashes to 0, and sums that overflow simply wrap.
     */
    @Override
    public int hashCode() {
        int result = accountKey != null ? accountKey.hashCode() : 0;
        result = 31 * result + available;
        result = 31 * result + (cataName != null ? cataName.hashCode() : 0);
        result = 31 * result + (cataid != null ? cataid.hashCode() : 0);
        result = 31 * result + loginId;
        result = 31 * result + (loginUrl != null ? loginUrl.hashCode() : 0);
        result = 31 * result + needLogin;
        result = 31 * result + (otherConfig != null ? otherConfig.hashCode() : 0);
        result = 31 * result + (usable != null ? usable.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountKey);
        dest.writeInt(available);
        dest.writeString(cataName);
        dest.writeString(cataid);
        dest.writeInt(loginId);
        dest.writeString(loginUrl);
        dest.writeInt(needLogin);
        dest.writeString(otherConfig);
        dest.writeString(usable);

    }

    /**
     * Leaves every string null and every int 0 until the setters fill them.
     */
    public ResControl() {
    }

    public String getAccountKey() {
        return accountKey;
    }

    public int getAvailable() {
        return available;
    }

    public String getCataName() {
        return cataName;
    }

    public String getCataid() {
        return cataid;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public String getUsable() {
        return usable;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }


}
