/*
 * Holds one course task entry as plain fields and moves it between Android components through a
 * Parcel. writeToParcel and the Parcel constructor walk the same sixteen fields in one fixed
 * order, which is not the declaration order. Any field that is added, removed or retyped must
 * change in both methods at the same position, or every later read lands on the wrong bytes. The
 * getters and setters just store and return values with no checks.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A new instance has null strings and zero numbers until the setters or the Parcel constructor
 * fill it.
 */
public class ClassTask implements Parcelable {

    /**
     * 任务id
     */
    private String aid;
    /**
     * logo
     */
    private String logo;
    private String tjTitle;
    /**
     * 活动类型
     */
    private String typeTitle;
    /**
     * 名字
     */
    private String title;
    /**
     * 开始时间
     */
    private String startends;
    private String createtime;
    /**
     * 任务类型
     */
    private int activeType;
    /**
     * 投票则为，
     * <p>1：未投票，
     * <p>2：未审核，
     * <p>3：通过，
     * <p>4：不通过，
     * <p>-5：投票不可见
     * <p>-10：删除，
     * <p>-11：无权限查看。
     * <p>签到则为：
     * <p>0 待审核 -1不通过-2审核过 -3即可签到过 -4图片上传失败
     * <p>调查问卷
     * <p>status：1为未完成;2为已完成
     * <p>活动通知
     * <p>status：1未通过;2通过;3待审核
     */
    private int status;
    /**
     * 活动签到等是否审核的字段
     */
    private int ifReview;
    /**
     * 调查问卷
     * 活动通知
     * 话题讨论
     * 等需要
     */
    private String extraInfo;
    private int activityTranMode;
    /**
     * 排序时间
     */
    private long sort;

    /**
     * 活动扫码传递的二维码参数
     */
    private String qrCodeTransfer;

    private int resourceType;

    private long planId;

    public int getActiveType() {
        return activeType;
    }

    public int getActivityTranMode() {
        return activityTranMode;
    }

    public String getAid() {
        return aid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getIfReview() {
        return ifReview;
    }

    public String getLogo() {
        return logo;
    }

    public long getPlanId() {
        return planId;
    }

    public String getQrCodeTransfer() {
        return qrCodeTransfer;
    }

    public int getResourceType() {
        return resourceType;
    }

    public long getSort() {
        return sort;
    }

    public String getStartends() {
        return startends;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTjTitle() {
        return tjTitle;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public void setActivityTranMode(int activityTranMode) {
        this.activityTranMode = activityTranMode;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setQrCodeTransfer(String qrCodeTransfer) {
        this.qrCodeTransfer = qrCodeTransfer;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setStartends(String startends) {
        this.startends = startends;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTjTitle(String tjTitle) {
        this.tjTitle = tjTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    /**
     * Leaves every field at its Java default, null or 0, so callers must fill it through the
     * setters.
     */
    public ClassTask() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them, from activeType first to
     * resourceType last. readString returns null where null was written, so null strings survive
     * the round trip.
     */
    public ClassTask(Parcel in) {
        this.activeType = in.readInt();
        this.tjTitle = in.readString();
        this.logo = in.readString();
        this.typeTitle = in.readString();
        this.title = in.readString();
        this.createtime = in.readString();
        this.aid = in.readString();
        this.status = in.readInt();
        this.ifReview = in.readInt();
        this.startends = in.readString();
        this.extraInfo = in.readString();
        // planId is read before sort to match the write order, even though sort is declared first.
        // Both are longs, so swapping these two reads would not fail: it would silently exchange
        // their values.
        this.planId = in.readLong();
        this.sort = in.readLong();
        this.activityTranMode = in.readInt();
        this.qrCodeTransfer = in.readString();
        this.resourceType = in.readInt();
    }

    /**
     * The framework uses this to rebuild instances from a Parcel. newArray only allocates, so
     * every slot starts as null.
     */
    public static final Creator<ClassTask> CREATOR = new Creator<ClassTask>() {
        @Override
        public ClassTask createFromParcel(Parcel source) {
            return new ClassTask(source);
        }

        @Override
        public ClassTask[] newArray(int size) {
            return new ClassTask[size];
        }
    };

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.activeType);
        dest.writeString(this.tjTitle);
        dest.writeString(this.logo);
        dest.writeString(this.typeTitle);
        dest.writeString(this.title);
        dest.writeString(this.createtime);
        dest.writeString(this.aid);
        dest.writeInt(this.status);
        dest.writeInt(this.ifReview);
        dest.writeString(this.startends);
        dest.writeString(this.extraInfo);
        dest.writeLong(this.planId);
        dest.writeLong(this.sort);
        dest.writeInt(this.activityTranMode);
        dest.writeString(this.qrCodeTransfer);
        dest.writeInt(this.resourceType);
    }
}
