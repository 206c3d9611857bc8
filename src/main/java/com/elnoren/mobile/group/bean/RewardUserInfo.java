/*
 * Bundles a total count of rewarding users with the list of their entries, parcelled as a typed
 * list followed by the count. The count is stored separately, and nothing here keeps it equal to
 * the list size.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RewardUserInfo implements Parcelable{

    private int rewardCount; // 打赏的总人数
    /**
     * Starts as an empty list, so a default-built object can be appended to at once. The setter or
     * Parcel reading can still replace it with null.
     */
    private List<RewardListUserBean> rewardLists = new ArrayList<>(); // 打赏用户的信息

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public List<RewardListUserBean> getRewardLists() {
        return rewardLists;
    }

    public void setRewardLists(List<RewardListUserBean> rewardLists) {
        this.rewardLists = rewardLists;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written before the count, and the Parcel constructor reads them in that
        // order. A null list is written as a marker that reads back as null.
        dest.writeTypedList(this.rewardLists);
        dest.writeInt(this.rewardCount);
    }

    public RewardUserInfo() {
    }

    public RewardUserInfo(Parcel in) {
        this.rewardLists = in.createTypedArrayList(RewardListUserBean.CREATOR);
        this.rewardCount = in.readInt();
    }

    public static final Creator<RewardUserInfo> CREATOR = new Creator<RewardUserInfo>() {
        @Override
        public RewardUserInfo createFromParcel(Parcel source) {
            return new RewardUserInfo(source);
        }

        @Override
        public RewardUserInfo[] newArray(int size) {
            return new RewardUserInfo[size];
        }
    };
}
