/*
 * Groups three nested account records, cx_opac, imAccount and cx_fanya, and moves them through a
 * Parcel as one unit. Each is written with writeParcelable and read back, in the same order, with
 * its own class's loader, so any of them may be null. Account embeds this object as its
 * accountInfo field.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ImAccount;

public class AccountInfo implements Parcelable {
    /**
     * The field names cx_opac and cx_fanya equal Account.ACCOUNT_KEY_OPAC and ACCOUNT_KEY_FANYA.
     */
    private CxOpac cx_opac;
    private ImAccount imAccount;
    private CxFanya cx_fanya;

    public AccountInfo() {
    }

    /**
     * Read order must match writeToParcel: opac, then the IM account, then fanya.
     */
    public AccountInfo(Parcel in) {
        cx_opac = in.readParcelable(CxOpac.class.getClassLoader());
        imAccount = in.readParcelable(ImAccount.class.getClassLoader());
        cx_fanya = in.readParcelable(CxFanya.class.getClassLoader());
    }

    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    public CxFanya getCx_fanya() {
        return cx_fanya;
    }

    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public ImAccount getImAccount() {
        return imAccount;
    }

    public void setCx_fanya(CxFanya cx_fanya) {
        this.cx_fanya = cx_fanya;
    }

    public void setCx_opac(CxOpac cx_opac) {
        this.cx_opac = cx_opac;
    }

    public void setImAccount(ImAccount imAccount) {
        this.imAccount = imAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order without changing the constructor would hand each record to the wrong
        // field or fail while reading.
        dest.writeParcelable(cx_opac, flags);
        dest.writeParcelable(imAccount, flags);
        dest.writeParcelable(cx_fanya, flags);
    }
}
