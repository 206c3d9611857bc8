/*
 * Holds a school id and three group ids with their names, all as strings, and parcels the seven
 * strings in one fixed order: schoolid, then the three ids, then the three names.
 */
package com.elnoren.mobile.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单位内成员参数组成项
 */
public class UserUnitClass implements Parcelable {
    /**
     * The ids are kept as text here, while UserGroupItem keeps its id as an int, so moving values
     * between the two needs a conversion.
     */
    private String schoolid;
    private String group1;
    private String group2;
    private String group3;
    private String group1Name;
    private String group2Name;
    private String group3Name;

    /**
     * The reads must follow writeToParcel exactly. Because all seven fields are strings, a swap
     * raises no error but quietly moves values, for example group1Name into group2.
     */
    public UserUnitClass(Parcel in) {
        schoolid = in.readString();
        group1 = in.readString();
        group2 = in.readString();
        group3 = in.readString();
        group1Name = in.readString();
        group2Name = in.readString();
        group3Name = in.readString();
    }

    /**
     * CREATOR is the only way shown to build an instance, since the only constructor takes a
     * Parcel.
     */
    public static final Creator<UserUnitClass> CREATOR = new Creator<UserUnitClass>() {
        @Override
        public UserUnitClass createFromParcel(Parcel in) {
            return new UserUnitClass(in);
        }

        @Override
        public UserUnitClass[] newArray(int size) {
            return new UserUnitClass[size];
        }
    };

    public String getGroup1() {
        return group1;
    }

    public String getGroup1Name() {
        return group1Name;
    }

    public String getGroup2() {
        return group2;
    }

    public String getGroup2Name() {
        return group2Name;
    }

    public String getGroup3() {
        return group3;
    }

    public String getGroup3Name() {
        return group3Name;
    }

    public String getSchoolid() {
        return schoolid;
    }

    public void setGroup1(String group1) {
        this.group1 = group1;
    }

    public void setGroup1Name(String group1Name) {
        this.group1Name = group1Name;
    }

    public void setGroup2(String group2) {
        this.group2 = group2;
    }

    public void setGroup2Name(String group2Name) {
        this.group2Name = group2Name;
    }

    public void setGroup3(String group3) {
        this.group3 = group3;
    }

    public void setGroup3Name(String group3Name) {
        this.group3Name = group3Name;
    }

    public void setSchoolid(String schoolid) {
        this.schoolid = schoolid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are allowed and are read back as null.
        dest.writeString(schoolid);
        dest.writeString(group1);
        dest.writeString(group2);
        dest.writeString(group3);
        dest.writeString(group1Name);
        dest.writeString(group2Name);
        dest.writeString(group3Name);
    }
}
