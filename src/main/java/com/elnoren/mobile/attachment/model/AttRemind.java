package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.RemindBean;

/**
 * A reminder carried as an attachment.
 */
public class AttRemind implements Parcelable {

    private long creatTime;
    private long happenTime;
    private RemindBean remindBean;
    private String remindContent;
    private int remindId;

    public AttRemind() {
    }

    protected AttRemind(Parcel in) {
        creatTime = in.readLong();
        happenTime = in.readLong();
        remindBean = in.readParcelable(RemindBean.class.getClassLoader());
        remindContent = in.readString();
        remindId = in.readInt();
    }

    public long getCreatTime() {
        return creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public RemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(RemindBean remindBean) {
        this.remindBean = remindBean;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public int getRemindId() {
        return remindId;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creatTime);
        dest.writeLong(happenTime);
        dest.writeParcelable(remindBean, flags);
        dest.writeString(remindContent);
        dest.writeInt(remindId);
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
