/*
 * Holds group settings, two ints and two strings, with getters and setters. It copies them through
 * a Parcel in the order endOper, allowMember, autoLeaveSecond, expirationTime.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetGroupSetting  implements Parcelable {


    public int endOper;
    public int allowMember;
    /**
     * Kept as a String, not a number. This class does no parsing, so an empty or non-numeric value
     * is passed on as is.
     */
    public String autoLeaveSecond;
    public String expirationTime;

    /**
     * Leaves both ints at 0 and both strings null. writeString and readString carry those nulls
     * through unchanged.
     */
    public MeetGroupSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAllowMember() {
        return allowMember;
    }

    public String getAutoLeaveSecond() {
        return autoLeaveSecond;
    }

    public int getEndOper() {
        return endOper;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setAllowMember(int allowMember) {
        this.allowMember = allowMember;
    }

    public void setAutoLeaveSecond(String autoLeaveSecond) {
        this.autoLeaveSecond = autoLeaveSecond;
    }

    public void setEndOper(int endOper) {
        this.endOper = endOper;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(endOper);
        dest.writeInt(allowMember);
        dest.writeString(autoLeaveSecond);
        dest.writeString(expirationTime);

    }


    public MeetGroupSetting(int endOper, int allowMember, String autoLeaveSecond, String expirationTime) {
        this.endOper = endOper;
        this.allowMember = allowMember;
        this.autoLeaveSecond = autoLeaveSecond;
        this.expirationTime = expirationTime;
    }

    /**
     * Reads in the order writeToParcel writes. That order defines the parcel layout, not the field
     * or constructor-argument order, though all three agree here.
     */
    public MeetGroupSetting(Parcel in) {
        endOper = in.readInt();
        allowMember = in.readInt();
        autoLeaveSecond = in.readString();
        expirationTime = in.readString();
    }

    public static final Creator<MeetGroupSetting> CREATOR = new Creator<MeetGroupSetting>() {
        @Override
        public MeetGroupSetting createFromParcel(Parcel in) {
            return new MeetGroupSetting(in);
        }

        @Override
        public MeetGroupSetting[] newArray(int size) {
            return new MeetGroupSetting[size];
        }
    };
}
