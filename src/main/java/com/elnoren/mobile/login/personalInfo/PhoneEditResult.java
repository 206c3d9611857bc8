/*
 * Parcelable carrier for the result of a phone-number edit: a result code, a type, a uid, an error
 * message and three URL strings. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. That order is result, uid, type, changeUrl, loginUrl, mergeUrl,
 * errorMsg, which differs from the declaration order. A new instance from the no-argument
 * constructor has its ints at 0 and its strings null until the setters run.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneEditResult implements Parcelable {

    private int result;
    private int type;
    private String mergeUrl;
    private String changeUrl;
    private String loginUrl;
    private int uid;
    private String errorMsg;

    public PhoneEditResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChangeUrl() {
        return changeUrl;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getMergeUrl() {
        return mergeUrl;
    }

    public int getResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public void setChangeUrl(String changeUrl) {
        this.changeUrl = changeUrl;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setMergeUrl(String mergeUrl) {
        this.mergeUrl = mergeUrl;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here must match the read at the same position in the Parcel constructor.
        // Swapping two writes of the same kind, such as the string fields, would silently exchange
        // their values on the receiving side.
        dest.writeInt(this.result);
        dest.writeInt(this.uid);
        dest.writeInt(this.type);
        dest.writeString(this.changeUrl);
        dest.writeString(this.loginUrl);
        dest.writeString(this.mergeUrl);
        dest.writeString(this.errorMsg);
    }

    /**
     * The Parcelable framework uses this to rebuild instances and arrays when reading a Parcel.
     */
    public static final Creator<PhoneEditResult> CREATOR = new Creator<PhoneEditResult>() {
        @Override
        public PhoneEditResult createFromParcel(Parcel in) {
            return new PhoneEditResult(in);
        }

        @Override
        public PhoneEditResult[] newArray(int size) {
            return new PhoneEditResult[size];
        }
    };

    /**
     * Reads in the same sequence writeToParcel writes, so a new field must be added at the same
     * position in both.
     */
    public PhoneEditResult(Parcel in) {
        this.result = in.readInt();
        this.uid = in.readInt();
        this.type = in.readInt();
        this.changeUrl = in.readString();
        this.loginUrl = in.readString();
        this.mergeUrl = in.readString();
        this.errorMsg = in.readString();
    }
}
