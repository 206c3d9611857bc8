/*
 * Carries a login outcome through a Parcel: an int result, the user's Account as msg, an error
 * code and an error message.
 */
package com.elnoren.study.account;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.account.model.Account;

/**
 * 登录结果
 */

public class LoginResult implements Parcelable{

    private int result;
    /**用户信息*/
    private Account msg;

    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Account getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMsg(Account msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes msg, result, errorCode and errorMsg in that order; the Parcel constructor reads
        // them back in the same order, so both must change together.
        dest.writeParcelable(this.msg, flags);
        dest.writeInt(this.result);
        dest.writeInt(this.errorCode);
        dest.writeString(this.errorMsg);
    }

    /**
     * This is the only declared constructor, so the class has no no-arg constructor and is built
     * from a Parcel.
     */
    public LoginResult(Parcel in) {
        // Account's class loader lets readParcelable find Account's CREATOR; a null msg written by
        // writeParcelable reads back as null.
        this.msg = in.readParcelable(Account.class.getClassLoader());
        this.result = in.readInt();
        this.errorCode = in.readInt();
        this.errorMsg = in.readString();
    }

    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
