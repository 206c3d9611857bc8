/*
 * Parcelable holder of a status flag, a message string and two flags named curUid and targetUid.
 * writeToParcel and the Parcel constructor must agree field by field, and CREATOR lets the
 * framework rebuild instances and arrays from a Parcel.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseUserRoles implements Parcelable {

    private boolean status;
    private String msg;
    private boolean curUid;
    private boolean targetUid;

    public CourseUserRoles() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: status, msg, curUid, targetUid. Any byte
     * other than 0 becomes true.
     */
    public CourseUserRoles(Parcel in) {
        status = in.readByte() != 0;
        msg = in.readString();
        curUid = in.readByte() != 0;
        targetUid = in.readByte() != 0;
    }

    public static final Creator<CourseUserRoles> CREATOR = new Creator<CourseUserRoles>() {
        @Override
        public CourseUserRoles createFromParcel(Parcel in) {
            return new CourseUserRoles(in);
        }

        @Override
        public CourseUserRoles[] newArray(int size) {
            return new CourseUserRoles[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isCurUid() {
        return curUid;
    }

    public boolean isStatus() {
        return status;
    }

    public boolean isTargetUid() {
        return targetUid;
    }

    public void setCurUid(boolean curUid) {
        this.curUid = curUid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTargetUid(boolean targetUid) {
        this.targetUid = targetUid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0. Reordering these writes without matching
        // the constructor would put values into the wrong fields.
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeString(msg);
        dest.writeByte((byte) (curUid ? 1 : 0));
        dest.writeByte((byte) (targetUid ? 1 : 0));
    }
}
