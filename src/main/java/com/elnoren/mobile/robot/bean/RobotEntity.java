/*
 * Holds a nested ResultEntity, a skill type string and a boolean status, and can be passed through
 * a Parcel. The nested result is written inside this parcel, so reading a RobotEntity rebuilds the
 * whole tree of results, buttons, contents, rows and links.
 */
package com.elnoren.mobile.robot.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RobotEntity implements Parcelable {

    private ResultEntity result;
    private String skillType;
    private boolean status;

    public ResultEntity getResult() {
        return result;
    }

    public String getSkillType() {
        return skillType;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the object's class before its contents, so readParcelable can
        // find the creator. A null result is written as null and read back as null.
        dest.writeParcelable(this.result, flags);
        dest.writeString(this.skillType);
        // The boolean is stored as the byte 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    public RobotEntity() {
    }

    public RobotEntity(Parcel in) {
        this.result = in.readParcelable(Thread.currentThread().getContextClassLoader());
        this.skillType = in.readString();
        this.status = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RobotEntity> CREATOR = new Parcelable.Creator<RobotEntity>() {
        @Override
        public RobotEntity createFromParcel(Parcel source) {
            return new RobotEntity(source);
        }

        @Override
        public RobotEntity[] newArray(int size) {
            return new RobotEntity[size];
        }
    };
}
