/*
 * Holds one room status entry and carries it between Android components as a Parcelable. Most
 * fields are plain getter and setter pairs; livestatus starts at -1 and forward at 1 until a
 * setter or a parcel supplies a value. equalsStatus tells whether a newer entry changed the review
 * flag, review count or live status, and writeToParcel and the Parcel constructor handle the
 * fields in the same order.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveStatus implements Parcelable {

    private int ifreview;// 是否回顾
    private String vdoid;// 视频id
    private int reviewCount;
    /**
     * The -1 default remains in instances made by the no-arg constructor until setLivestatus is
     * called.
     */
    private int livestatus = -1;// 直播状态
    private String streamName;// 流名称
    private String liveId;
    private int reward;// 打赏功能开关
    private int forward=1;// 转发 默认打开
    private int isdelete;// 是否删除

    public int getForward() {
        return forward;
    }
    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getIfreview() {
        return ifreview;
    }

    public void setIfreview(int ifreview) {
        this.ifreview = ifreview;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public int getIsDelete() {
        return isdelete;
    }

    public void setIsDelete(int isdelete) {
        this.isdelete = isdelete;
    }


    /**
     * Compares only ifreview, reviewCount and livestatus, so entries that differ in stream name,
     * video id, live id, reward, forward or delete flag still count as equal; a null argument
     * returns false.
     */
    public boolean equalsStatus(LiveStatus newStatus){
        if(newStatus==null){
            return false;
        }
        boolean equal=true;
        if((getIfreview()!=newStatus.getIfreview()) || getReviewCount()!=newStatus.getReviewCount()
                || getLivestatus()!=newStatus.getLivestatus()){
            equal=false;
        }
        return equal;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, int, String, int, int, String,
        // String, int, int, int, and any change to one side must be made to the other.
        dest.writeInt(this.ifreview);
        dest.writeString(this.vdoid);
        dest.writeInt(this.reviewCount);
        dest.writeInt(this.livestatus);
        dest.writeString(this.streamName);
        dest.writeString(this.liveId);
        dest.writeInt(this.reward);
        dest.writeInt(this.forward);
        dest.writeInt(this.isdelete);
    }

    public LiveStatus() {
    }

    /**
     * Parcel data replaces every field, including the -1 status and forward of 1 defaults.
     */
    public LiveStatus(Parcel in) {
        this.ifreview = in.readInt();
        this.vdoid = in.readString();
        this.reviewCount = in.readInt();
        this.livestatus = in.readInt();
        this.streamName = in.readString();
        this.liveId = in.readString();
        this.reward = in.readInt();
        this.forward = in.readInt();
        this.isdelete = in.readInt();
    }

    public static final Parcelable.Creator<LiveStatus> CREATOR = new Parcelable.Creator<LiveStatus>() {
        @Override
        public LiveStatus createFromParcel(Parcel source) {
            return new LiveStatus(source);
        }

        @Override
        public LiveStatus[] newArray(int size) {
            return new LiveStatus[size];
        }
    };
}
