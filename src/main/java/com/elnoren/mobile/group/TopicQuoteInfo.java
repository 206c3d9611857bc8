/*
 * Parcelable with a deadline, a ReplySetting and an int sendNoticeToStu. It can only be built from
 * a Parcel. readFromParcel refills an existing instance from a Parcel. The Parcel constructor,
 * readFromParcel and writeToParcel all use the order deadline, replySetting, sendNoticeToStu, and
 * changing the order in one of them alone would shift the fields.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicQuoteInfo implements Parcelable {

    private ReplySetting replySetting;
    private long deadline;
    private int sendNoticeToStu;
    public TopicQuoteInfo(Parcel source) {
        this.deadline = source.readLong();
        this.replySetting = source.readParcelable(ReplySetting.class.getClassLoader());
        this.sendNoticeToStu = source.readInt();
    }

    public long getDeadline() {
        return deadline;
    }

    public ReplySetting getReplySetting() {
        return replySetting;
    }

    public int getSendNoticeToStu() {
        return sendNoticeToStu;
    }

    /**
     * Overwrites all three fields of this instance. It reads the same order as the constructor, so
     * it must follow any change made there.
     */
    public void readFromParcel(Parcel source) {
        this.deadline = source.readLong();
        this.replySetting = source.readParcelable(ReplySetting.class.getClassLoader());
        this.sendNoticeToStu = source.readInt();
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setReplySetting(ReplySetting replySetting) {
        this.replySetting = replySetting;
    }

    public void setSendNoticeToStu(int sendNoticeToStu) {
        this.sendNoticeToStu = sendNoticeToStu;
    }

    public static final Creator<TopicQuoteInfo> CREATOR = new Creator<TopicQuoteInfo>() {
        @Override
        public TopicQuoteInfo createFromParcel(Parcel source) {
            return new TopicQuoteInfo(source);
        }

        @Override
        public TopicQuoteInfo[] newArray(int size) {
            return new TopicQuoteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.deadline);
        // The nested ReplySetting is written with its class name, so a null value reads back as
        // null.
        dest.writeParcelable(this.replySetting, flags);
        dest.writeInt(this.sendNoticeToStu);
    }

}
