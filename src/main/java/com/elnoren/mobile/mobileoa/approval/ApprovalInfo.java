/*
 * Holds one approval entry as it appears in ApprovalFragment's list, and carries it across Android
 * Parcel boundaries. The fields are plain values with getters and setters. writeToParcel and the
 * Parcel constructor must handle them in the same order and with the same types. CREATOR is the
 * hook the framework uses to rebuild instances and arrays.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ApprovalFragment builds lists of these from the resultList JSON through a Gson type token, so
 * renaming a field can change how that JSON maps onto it.
 */
public class ApprovalInfo implements Parcelable {
    // 审批id
    private int aprvId;
    // 审批类型id
    private int aprvTypeId;
    // 审批类型
    private String aprvType;
    // 申请人id
    private String applicantUserId;
    // 申请人名字
    private String applicantName;
    // 审批人id
    private String aprvUserId;
    // 审批人名字
    private String aprvUserName;
    // 状态
    private int sendStatus;
    // 是否已读
    private boolean readStatus;
    // 时间
    private long updatetime;
    private int aprvStatusTypeId;
    private String aprvStatusType;
    private String aprvSummary;
    private String taskFlag;
    private String currentUserId;
    /**
     * The page that ApprovalFragment opens in WebAppViewerActivity when the entry is clicked.
     */
    private String linkUrl;
    private String approveTitle;

    /**
     * The no-argument constructor leaves every field at its default (0, false or null) until it is
     * filled in.
     */
    public ApprovalInfo() {
    }


    public String getApplicantName() {
        return applicantName;
    }

    public String getApplicantUserId() {
        return applicantUserId;
    }

    public String getApproveTitle() {
        return approveTitle;
    }

    public int getAprvId() {
        return aprvId;
    }

    public String getAprvStatusType() {
        return aprvStatusType;
    }

    public int getAprvStatusTypeId() {
        return aprvStatusTypeId;
    }

    public String getAprvSummary() {
        return aprvSummary;
    }

    public String getAprvType() {
        return aprvType;
    }

    public int getAprvTypeId() {
        return aprvTypeId;
    }

    public String getAprvUserId() {
        return aprvUserId;
    }

    public String getAprvUserName() {
        return aprvUserName;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getTaskFlag() {
        return taskFlag;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public void setApplicantUserId(String applicantUserId) {
        this.applicantUserId = applicantUserId;
    }

    public void setApproveTitle(String approveTitle) {
        this.approveTitle = approveTitle;
    }

    public void setAprvId(int aprvId) {
        this.aprvId = aprvId;
    }

    public void setAprvStatusType(String aprvStatusType) {
        this.aprvStatusType = aprvStatusType;
    }

    public void setAprvStatusTypeId(int aprvStatusTypeId) {
        this.aprvStatusTypeId = aprvStatusTypeId;
    }

    public void setAprvSummary(String aprvSummary) {
        this.aprvSummary = aprvSummary;
    }

    public void setAprvType(String aprvType) {
        this.aprvType = aprvType;
    }

    public void setAprvTypeId(int aprvTypeId) {
        this.aprvTypeId = aprvTypeId;
    }

    public void setAprvUserId(String aprvUserId) {
        this.aprvUserId = aprvUserId;
    }

    public void setAprvUserName(String aprvUserName) {
        this.aprvUserName = aprvUserName;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setTaskFlag(String taskFlag) {
        this.taskFlag = taskFlag;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.aprvId);
        dest.writeInt(this.aprvTypeId);
        dest.writeString(this.aprvType);
        dest.writeString(this.applicantUserId);
        dest.writeString(this.applicantName);
        dest.writeString(this.aprvUserId);
        dest.writeString(this.aprvUserName);
        dest.writeInt(this.sendStatus);
        // Parcel has no direct boolean write here, so the flag is stored as byte 1 for true and 0
        // for false.
        dest.writeByte(this.readStatus ? (byte) 1 : (byte) 0);
        dest.writeLong(this.updatetime);
        dest.writeInt(this.aprvStatusTypeId);
        dest.writeString(this.aprvStatusType);
        dest.writeString(this.aprvSummary);
        dest.writeString(this.taskFlag);
        dest.writeString(this.currentUserId);
        dest.writeString(this.linkUrl);
        dest.writeString(this.approveTitle);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public ApprovalInfo(Parcel in) {
        this.aprvId = in.readInt();
        this.aprvTypeId = in.readInt();
        this.aprvType = in.readString();
        this.applicantUserId = in.readString();
        this.applicantName = in.readString();
        this.aprvUserId = in.readString();
        this.aprvUserName = in.readString();
        this.sendStatus = in.readInt();
        // Any non-zero byte becomes true, which matches the 1 that writeToParcel writes.
        this.readStatus = in.readByte() != 0;
        this.updatetime = in.readLong();
        this.aprvStatusTypeId = in.readInt();
        this.aprvStatusType = in.readString();
        this.aprvSummary = in.readString();
        this.taskFlag = in.readString();
        this.currentUserId = in.readString();
        this.linkUrl = in.readString();
        this.approveTitle = in.readString();
    }

    /**
     * Android finds this static field by name in order to rebuild ApprovalInfo objects from a
     * Parcel.
     */
    public static final Creator<ApprovalInfo> CREATOR = new Creator<ApprovalInfo>() {
        @Override
        public ApprovalInfo createFromParcel(Parcel source) {
            return new ApprovalInfo(source);
        }

        @Override
        public ApprovalInfo[] newArray(int size) {
            return new ApprovalInfo[size];
        }
    };
}
