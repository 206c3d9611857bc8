/*
 * Package-private bundle of login request fields: fid, login mode (normal or one of two
 * account-switch modes), account, country code, password and login type. It also holds a nested
 * Params2 with cookies and a Params3 with switch info, and all three types are Parcelable.
 */
package com.elnoren.study.account;

import android.os.Parcel;
import android.os.Parcelable;

class PassportParams implements Parcelable {
    public static final int LOGIN_BY_LOGIN=0;//正常登录
    public static final int LOGIN_BY_SWITCH_ACCOUNT=1;//切换帐号
    public static final int LOGIN_BY_SWITCH_ACCOUNT2=2;//切换帐号2
    Params3 params3;
    String fid;
    /**
     * 标记是正常登录、切换帐号登录、切换帐号登录2的标记
     * 0:正常登录, 1:切换帐号登录, 2:切换帐号登录2
     */
    int loginBy=LOGIN_BY_LOGIN;
    /** 账号 */
    String account;
    /** 国家区号 */
    String countryCode;
    /** 密码 */
    String password;
    /** 登录类型 */
    int loginType;
    Params2 params2;

    public PassportParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fid, loginBy, account, countryCode, password, loginType and then params2; the
        // Parcel constructor must read them in this same order, since Parcel fields carry no
        // names.
        dest.writeString(this.fid);
        dest.writeInt(this.loginBy);
        dest.writeString(this.account);
        dest.writeString(this.countryCode);
        dest.writeString(this.password);
        dest.writeInt(this.loginType);
        dest.writeParcelable(this.params2, flags);
    }

    /**
     * Reads fields in writeToParcel order; here loginBy comes from the Parcel rather than from the
     * LOGIN_BY_LOGIN field default.
     */
    public PassportParams(Parcel in) {
        this.fid = in.readString();
        this.loginBy = in.readInt();
        this.account = in.readString();
        this.countryCode = in.readString();
        this.password = in.readString();
        this.loginType = in.readInt();
        // params2 may be null; Params2's class loader lets readParcelable locate its CREATOR.
        this.params2 = in.readParcelable(Params2.class.getClassLoader());
    }

    public static final Creator<PassportParams> CREATOR = new Creator<PassportParams>() {
        @Override
        public PassportParams createFromParcel(Parcel source) {
            return new PassportParams(source);
        }

        @Override
        public PassportParams[] newArray(int size) {
            return new PassportParams[size];
        }
    };

    /**
     * Nested Parcelable holding only the cookies string, parceled as a single writeString and
     * readString pair.
     */
    public static class Params2 implements Parcelable {
        String cookies;

        public Params2() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.cookies);
        }

        public Params2(Parcel in) {
            this.cookies = in.readString();
        }

        public static final Creator<Params2> CREATOR = new Creator<Params2>() {
            @Override
            public Params2 createFromParcel(Parcel source) {
                return new Params2(source);
            }

            @Override
            public Params2[] newArray(int size) {
                return new Params2[size];
            }
        };
    }

    /**
     * Nested Parcelable holding only the switchInfo string, parceled the same way as Params2.
     */
    public static class Params3 implements Parcelable {
        String switchInfo;

        public Params3() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.switchInfo);
        }

        public Params3(Parcel in) {
            this.switchInfo = in.readString();
        }

        public static final Creator<Params3> CREATOR = new Creator<Params3>() {
            @Override
            public Params3 createFromParcel(Parcel source) {
                return new Params3(source);
            }

            @Override
            public Params3[] newArray(int size) {
                return new Params3[size];
            }
        };
    }
}
