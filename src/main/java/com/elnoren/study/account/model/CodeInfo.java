/*
 * Carries a code string and an int type, parceled as the string followed by the int.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CodeInfo implements Parcelable{
    private String dwcode;
    private int dwtype;

    /**
     * The only constructor reads from a Parcel, so instances are built by CREATOR during
     * unparceling. It reads dwcode and then dwtype, matching writeToParcel.
     */
    public CodeInfo(Parcel in) {
        this.dwcode = in.readString();
        this.dwtype = in.readInt();
    }

    public String getDwcode() {
        return dwcode;
    }

    public int getDwtype() {
        return dwtype;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public void setDwtype(int dwtype) {
        this.dwtype = dwtype;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dwcode);
        dest.writeInt(dwtype);
    }

    /**
     * createFromParcel delegates to the Parcel constructor. newArray only allocates an empty
     * array.
     */
    public static final Creator<CodeInfo> CREATOR = new Creator<CodeInfo>(){

        @Override
        public CodeInfo createFromParcel(Parcel source) {
            return new CodeInfo(source);
        }

        @Override
        public CodeInfo[] newArray(int size) {
            return new CodeInfo[size];
        }
    };
}
