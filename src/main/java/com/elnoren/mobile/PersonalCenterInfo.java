package com.elnoren.mobile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One library a user can see borrowing information for: its name ("showName") and the address of
 * its loan page ("opaclendurl"). Parcelable, as the loading screen hands the list to PersonalCenter.
 */
public class PersonalCenterInfo implements Parcelable {

    private String showName;
    private String opaclendurl;

    public static final Creator<PersonalCenterInfo> CREATOR = new Creator<PersonalCenterInfo>() {
        @Override
        public PersonalCenterInfo createFromParcel(Parcel in) {
            PersonalCenterInfo info = new PersonalCenterInfo();
            info.showName = in.readString();
            info.opaclendurl = in.readString();
            return info;
        }

        @Override
        public PersonalCenterInfo[] newArray(int size) {
            return new PersonalCenterInfo[size];
        }
    };

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getOpaclendurl() {
        return opaclendurl;
    }

    public void setOpaclendurl(String opaclendurl) {
        this.opaclendurl = opaclendurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showName);
        dest.writeString(opaclendurl);
    }
}
