/*
 * Groups three UserGroupItem levels for a user and parcels them as nested Parcelables in the order
 * group1, group2, group3.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级，年级，专业
 */

public class UserClassDetail implements Parcelable {
    private UserGroupItem group1;
    private UserGroupItem group2;
    private UserGroupItem group3;

    /**
     * Leaves all three groups null until they are set.
     */
    public UserClassDetail() {}

    public UserClassDetail(Parcel in) {
        // Each read uses UserGroupItem's class loader so that the nested CREATOR can be found, and
        // the order must match writeToParcel.
        group1 = in.readParcelable(UserGroupItem.class.getClassLoader());
        group2 = in.readParcelable(UserGroupItem.class.getClassLoader());
        group3 = in.readParcelable(UserGroupItem.class.getClassLoader());
    }

    public static final Creator<UserClassDetail> CREATOR = new Creator<UserClassDetail>() {
        @Override
        public UserClassDetail createFromParcel(Parcel in) {
            return new UserClassDetail(in);
        }

        @Override
        public UserClassDetail[] newArray(int size) {
            return new UserClassDetail[size];
        }
    };

    public UserGroupItem getGroup1() {
        return group1;
    }

    public UserGroupItem getGroup2() {
        return group2;
    }

    public UserGroupItem getGroup3() {
        return group3;
    }

    public void setGroup1(UserGroupItem group1) {
        this.group1 = group1;
    }

    public void setGroup2(UserGroupItem group2) {
        this.group2 = group2;
    }

    public void setGroup3(UserGroupItem group3) {
        this.group3 = group3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each value's class name and accepts null, so a group that was
        // never set comes back as null.
        dest.writeParcelable(group1, flags);
        dest.writeParcelable(group2, flags);
        dest.writeParcelable(group3, flags);
    }
}
