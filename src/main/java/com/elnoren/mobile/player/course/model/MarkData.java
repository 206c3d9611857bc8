/*
 * Holds two user name strings, uname and loginName, so they can be nested inside a CourseVideo and
 * passed through a Parcel. The Parcel constructor reads uname and then loginName, the same order
 * writeToParcel writes them.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class MarkData implements Parcelable {

    private String uname;
    private String loginName;

    public MarkData() {
    }

    /**
     * Reading the fields in any other order than writeToParcel would swap the two names.
     */
    public MarkData(Parcel in) {
        uname = in.readString();
        loginName = in.readString();
    }

    public static final Creator<MarkData> CREATOR = new Creator<MarkData>() {
        @Override
        public MarkData createFromParcel(Parcel in) {
            return new MarkData(in);
        }

        @Override
        public MarkData[] newArray(int size) {
            return new MarkData[size];
        }
    };

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Either string may be null; Parcel writes a null string as null and restores it as null.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(uname);
        dest.writeString(loginName);
    }
}
