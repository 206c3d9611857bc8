/*
 * Stores four int flags, phone, displayname, department and email, each set and read as is, and
 * parcels them as four ints in that order.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UnableEditInfo implements Parcelable {
    private int phone;
    private int displayname;
    private int department;
    private int email;

    /**
     * Reads the ints in the order writeToParcel writes them. Because all four share a type, a
     * mismatch raises no error but swaps flags, so phone could take email's value, for example.
     */
    public UnableEditInfo(Parcel in) {
        phone = in.readInt();
        displayname = in.readInt();
        department = in.readInt();
        email = in.readInt();
    }

    public static final Creator<UnableEditInfo> CREATOR = new Creator<UnableEditInfo>() {
        @Override
        public UnableEditInfo createFromParcel(Parcel in) {
            return new UnableEditInfo(in);
        }

        @Override
        public UnableEditInfo[] newArray(int size) {
            return new UnableEditInfo[size];
        }
    };

    public int getDepartment() {
        return department;
    }

    public int getDisplayname() {
        return displayname;
    }

    public int getEmail() {
        return email;
    }

    public int getPhone() {
        return phone;
    }

    public void setDepartment(int department) {
        this.department = department;
    }

    public void setDisplayname(int displayname) {
        this.displayname = displayname;
    }

    public void setEmail(int email) {
        this.email = email;
    }

    public void setPhone(int phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(phone);
        dest.writeInt(displayname);
        dest.writeInt(department);
        dest.writeInt(email);
    }
}
