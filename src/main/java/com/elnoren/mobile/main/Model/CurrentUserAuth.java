/*
 * Carries the current user's role as a single int across components as a Parcelable and turns two
 * role codes into boolean checks. An instance made with the no-arg constructor has role 0, which
 * neither check accepts.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentUserAuth implements Parcelable {
    public static final Creator<CurrentUserAuth> CREATOR = new Creator<CurrentUserAuth>() {
        @Override
        public CurrentUserAuth createFromParcel(Parcel in) {
            return new CurrentUserAuth(in);
        }

        @Override
        public CurrentUserAuth[] newArray(int size) {
            return new CurrentUserAuth[size];
        }
    };
    private int role;

    public CurrentUserAuth(Parcel in) {
        role = in.readInt();
    }

    public CurrentUserAuth() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRole() {
        return role;
    }

    /*
    * 是否是客服
    * */
    public boolean isCustomerService() {
        // Compares against 2 alone; any other value, including the default 0, gives false.
        return role == 2;
    }

    /*
    * 是否是馆长
    * */
    public boolean isManager() {
        // Compares against 1 alone, so roles 1 and 2 are mutually exclusive between the two
        // checks.
        return role == 1;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role);
    }
}
