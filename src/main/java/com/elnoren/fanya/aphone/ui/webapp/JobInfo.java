/*
 * Parcelable carrier for a job id, a pass flag and a token, so the three values can move between
 * Android components. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class JobInfo implements Parcelable {

    private String jobid;
    private boolean isPass;
    private String jtoken;


    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setPass(boolean pass) {
        isPass = pass;
    }

    public String getJtoken() {
        return jtoken;
    }

    public void setJtoken(String jtoken) {
        this.jtoken = jtoken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.jobid);
        // The boolean is written as a byte, 1 or 0. It is read back with any non-zero byte meaning
        // true.
        dest.writeByte(this.isPass ? (byte) 1 : (byte) 0);
        dest.writeString(this.jtoken);
    }

    public JobInfo() {
    }

    public JobInfo(Parcel in) {
        this.jobid = in.readString();
        this.isPass = in.readByte() != 0;
        this.jtoken = in.readString();
    }

    /**
     * Creator the Android framework uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<JobInfo> CREATOR = new Creator<JobInfo>() {
        @Override
        public JobInfo createFromParcel(Parcel source) {
            return new JobInfo(source);
        }

        @Override
        public JobInfo[] newArray(int size) {
            return new JobInfo[size];
        }
    };
}
