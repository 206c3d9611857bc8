package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder carried as an attachment.
 */
public class AttRemind implements Parcelable {

    private long creatTime;
    private long happenTime;
    private String remindBean;
    private String remindContent;
    private long remindId;

    public AttRemind() {
    }

    protected AttRemind(Parcel in) {
        creatTime = in.readLong();
        happenTime = in.readLong();
        remindBean = in.readString();
        remindContent = in.readString();
        remindId = in.readLong();
    }

    public long getCreatTime() {
        return creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public String getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(String remindBean) {
        this.remindBean = remindBean;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public long getRemindId() {
        return remindId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creatTime);
        dest.writeLong(happenTime);
        dest.writeString(remindBean);
        dest.writeString(remindContent);
        dest.writeLong(remindId);
    }

    public static final Creator<AttRemind> CREATOR = new Creator<AttRemind>() {
        @Override
        public AttRemind createFromParcel(Parcel in) {
            return new AttRemind(in);
        }

        @Override
        public AttRemind[] newArray(int size) {
            return new AttRemind[size];
        }
    };
}
