/*
 * Describes one person's attendance figures: a string uid and name, a float total of working hours
 * and an int punch result. It has getters, setters and Parcelable support, and its CREATOR is what
 * DailyUnPunchedPersonListBean and DailyWorkHoursBean use to rebuild their lists.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ClockUser implements Parcelable {
    private float  workingHours;      //工时总时长
    private int    punchResult;       //打卡结果
    private String uid;               //人员id
    private String uname;             //人员名称

    public ClockUser() {
    }

    public float getWorkingHours() {
        return workingHours;
    }

    public int getPunchResult() {
        return punchResult;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setWorkingHours(float workingHours) {
        this.workingHours = workingHours;
    }

    public void setPunchResult(int punchResult) {
        this.punchResult = punchResult;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is uid, uname, workingHours, punchResult, which differs from the
        // declaration order. The Parcel constructor follows this order, and that match is what
        // keeps the fields aligned.
        dest.writeString(this.uid);
        dest.writeString(this.uname);
        dest.writeFloat(this.workingHours);
        dest.writeInt(this.punchResult);
    }

    /**
     * Sets only the identity fields; workingHours and punchResult stay 0 until their setters are
     * called.
     */
    public ClockUser(String uid, String uname) {
        this.uid = uid;
        this.uname = uname;
    }

    /**
     * Each list bean that holds ClockUser entries runs this once per element, so reading more or
     * less than writeToParcel wrote would throw off every later element.
     */
    public ClockUser(Parcel in) {
        this.uid = in.readString();
        this.uname = in.readString();
        this.workingHours = in.readFloat();
        this.punchResult = in.readInt();
    }

    public static final Creator<ClockUser> CREATOR = new Creator<ClockUser>() {
        @Override
        public ClockUser createFromParcel(Parcel source) {
            return new ClockUser(source);
        }

        @Override
        public ClockUser[] newArray(int size) {
            return new ClockUser[size];
        }
    };
}
