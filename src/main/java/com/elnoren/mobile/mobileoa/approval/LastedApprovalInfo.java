/*
 * Holds a summary of the most recent approval (applicant, title, status, type and insert time) as
 * a Parcelable value. writeToParcel and the Parcel constructor share one field order. CREATOR
 * rebuilds instances, including when LastedApprovalTips reads one as its nested item.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.Parcel;
import android.os.Parcelable;

public class LastedApprovalInfo implements Parcelable {
    /**
     * The fields are public and also have getters and setters, so either form can read or change
     * them.
     */
    public String applicantName;
    public String approveTitle;
    public String aprvStatusType;
    public int aprvStatusTypeId;
    public String aprvType;
    public long inserttime;

    /**
     * Leaves every field at its default (null, 0) until it is set.
     */
    public LastedApprovalInfo() {
    }

    public String getApplicantName() {
        return applicantName;
    }

    public String getApproveTitle() {
        return approveTitle;
    }

    public String getAprvStatusType() {
        return aprvStatusType;
    }

    public int getAprvStatusTypeId() {
        return aprvStatusTypeId;
    }

    public String getAprvType() {
        return aprvType;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public void setApproveTitle(String approveTitle) {
        this.approveTitle = approveTitle;
    }

    public void setAprvStatusType(String aprvStatusType) {
        this.aprvStatusType = aprvStatusType;
    }

    public void setAprvStatusTypeId(int aprvStatusTypeId) {
        this.aprvStatusTypeId = aprvStatusTypeId;
    }

    public void setAprvType(String aprvType) {
        this.aprvType = aprvType;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.applicantName);
        dest.writeString(this.approveTitle);
        dest.writeString(this.aprvStatusType);
        dest.writeInt(this.aprvStatusTypeId);
        dest.writeString(this.aprvType);
        dest.writeLong(this.inserttime);
    }

    /**
     * Reads back in the same order writeToParcel writes: three strings, an int, a string, then a
     * long.
     */
    public LastedApprovalInfo(Parcel in) {
        this.applicantName = in.readString();
        this.approveTitle = in.readString();
        this.aprvStatusType = in.readString();
        this.aprvStatusTypeId = in.readInt();
        this.aprvType = in.readString();
        this.inserttime = in.readLong();
    }

    /**
     * Android looks up this static field by name, including through readParcelable in
     * LastedApprovalTips.
     */
    public static final Creator<LastedApprovalInfo> CREATOR = new Creator<LastedApprovalInfo>() {
        @Override
        public LastedApprovalInfo createFromParcel(Parcel source) {
            return new LastedApprovalInfo(source);
        }

        @Override
        public LastedApprovalInfo[] newArray(int size) {
            return new LastedApprovalInfo[size];
        }
    };
}
