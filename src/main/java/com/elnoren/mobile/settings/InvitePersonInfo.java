/*
 * Extends ContactPersonInfo with one long verifytime value and carries it through a Parcel after
 * the parent's own fields.
 */
package com.elnoren.mobile.settings;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

public class InvitePersonInfo extends ContactPersonInfo {
    private long verifytime;

    public InvitePersonInfo(Parcel in) {
        super(in);
        // Read after super(in) has consumed the parent's fields, which matches writeToParcel,
        // since it appends the long after the parent's data.
        this.verifytime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getVerifytime() {
        return verifytime;
    }

    public void setVerifytime(long verifytime) {
        this.verifytime = verifytime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.verifytime);
    }

    /**
     * Declared again here so that unparceling yields an InvitePersonInfo with verifytime rather
     * than the parent type.
     */
    public static final Parcelable.Creator<InvitePersonInfo> CREATOR = new Parcelable.Creator<InvitePersonInfo>() {
        @Override
        public InvitePersonInfo createFromParcel(Parcel source) {
            return new InvitePersonInfo(source);
        }

        @Override
        public InvitePersonInfo[] newArray(int size) {
            return new InvitePersonInfo[size];
        }
    };
}
