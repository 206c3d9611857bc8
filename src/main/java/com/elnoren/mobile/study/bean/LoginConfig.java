/*
 * Holds three login options, two boolean flags and one int setting, and carries them across
 * Android Parcel boundaries. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: the int first, then allowSecVerify, then allowVoice.
 */
package com.elnoren.mobile.study.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginConfig implements Parcelable {
    private boolean allowSecVerify;
    private boolean allowVoice;
    private int secVerifyByLocalPhoneNum;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSecVerifyByLocalPhoneNum() {
        return secVerifyByLocalPhoneNum;
    }

    public boolean isAllowSecVerify() {
        return allowSecVerify;
    }

    public boolean isAllowVoice() {
        return allowVoice;
    }

    public void setAllowSecVerify(boolean allowSecVerify) {
        this.allowSecVerify = allowSecVerify;
    }

    public void setAllowVoice(boolean allowVoice) {
        this.allowVoice = allowVoice;
    }

    public void setSecVerifyByLocalPhoneNum(int secVerifyByLocalPhoneNum) {
        this.secVerifyByLocalPhoneNum = secVerifyByLocalPhoneNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.secVerifyByLocalPhoneNum);
        // Each flag goes out as one byte, 1 for true and 0 for false; the Parcel constructor turns
        // any nonzero byte back into true.
        dest.writeByte((byte) (this.allowSecVerify ? 1 : 0));
        dest.writeByte((byte) (this.allowVoice ? 1 : 0));
    }

    public LoginConfig() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; reading a byte before the int would misalign
     * every value after it.
     */
    public LoginConfig(Parcel in) {
        this.secVerifyByLocalPhoneNum = in.readInt();
        this.allowSecVerify = in.readByte() != 0;
        this.allowVoice = in.readByte() != 0;
    }

    /**
     * The platform calls createFromParcel to rebuild an instance through the Parcel constructor,
     * and newArray to make a typed array whose slots start as null.
     */
    public static final Parcelable.Creator<LoginConfig> CREATOR = new Parcelable.Creator<LoginConfig>() {
        @Override
        public LoginConfig createFromParcel(Parcel source) {
            return new LoginConfig(source);
        }

        @Override
        public LoginConfig[] newArray(int size) {
            return new LoginConfig[size];
        }
    };
}
