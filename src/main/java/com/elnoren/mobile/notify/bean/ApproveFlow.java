/*
 * Holds one approval step: a status code, two long timestamps, a ContactPersonInfo for the
 * reviewer, a puid string and a remark. It can move between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the six fields in one fixed order, and CREATOR
 * hands incoming Parcels to that constructor, so both sides must change together.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.study.contacts.ContactPersonInfo;

public class ApproveFlow implements Parcelable {
    private int status;
    //插入时间(审核时间)
    private long insertTime;
    //修改时间
    private long updateTime;
    //审核人
    private ContactPersonInfo approveUser;
    private String puid;
    //审核意见
    private String remark;

    public ApproveFlow() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ContactPersonInfo getApproveUser() {
        return approveUser;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public String getPuid() {
        return puid;
    }

    public String getRemark() {
        return remark;
    }

    public int getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setApproveUser(ContactPersonInfo approveUser) {
        this.approveUser = approveUser;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeLong(this.insertTime);
        dest.writeLong(this.updateTime);
        // writeParcelable records the class name before the object, so a null approveUser is
        // allowed and reads back as null.
        dest.writeParcelable(this.approveUser, flags);
        dest.writeString(this.puid);
        dest.writeString(this.remark);
    }

    public ApproveFlow(Parcel in) {
        this.status = in.readInt();
        this.insertTime = in.readLong();
        this.updateTime = in.readLong();
        // readParcelable resolves the recorded class name through this loader, so it must be a
        // loader that can find ContactPersonInfo.
        this.approveUser = in.readParcelable(ContactPersonInfo.class.getClassLoader());
        this.puid = in.readString();
        this.remark = in.readString();
    }

    /**
     * The framework uses this to rebuild single instances and arrays. createFromParcel only
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ApproveFlow> CREATOR = new Parcelable.Creator<ApproveFlow>() {
        @Override
        public ApproveFlow createFromParcel(Parcel source) {
            return new ApproveFlow(source);
        }

        @Override
        public ApproveFlow[] newArray(int size) {
            return new ApproveFlow[size];
        }
    };
}
