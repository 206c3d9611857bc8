/*
 * Describes a reminder (creation, happen and remind times, content, id and an optional nested
 * RemindBean) and packs it into an Android Parcel. The nested bean is written with writeParcelable
 * and read with readParcelable. It travels with its class name inside the same Parcel, between the
 * two leading longs and the trailing string and longs.
 */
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
    /** The reminder not yet created on the server; cleared once it has its server id. */
    private RemindBean remindBean;
    private String remindContent;
    private long remindId;
    private long remindTime;

    public AttRemind() {
    }

    /**
     * The RemindBean class loader is passed because the default loader may not find app classes,
     * which would make readParcelable fail to rebuild the bean.
     */
    protected AttRemind(Parcel in) {
        creatTime = in.readLong();
        happenTime = in.readLong();
        // A null bean written by writeToParcel comes back here as null, so callers must handle a
        // missing bean.
        remindBean = in.readParcelable(RemindBean.class.getClassLoader());
        remindContent = in.readString();
        remindId = in.readLong();
        remindTime = in.readLong();
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(long happenTime) {
        this.happenTime = happenTime;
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

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public long getRemindId() {
        return remindId;
    }

    public void setRemindId(long remindId) {
        this.remindId = remindId;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creatTime);
        dest.writeLong(happenTime);
        // flags is passed on to the bean's own writeToParcel; this is the only field here that
        // uses it.
        dest.writeParcelable(remindBean, flags);
        dest.writeString(remindContent);
        dest.writeLong(remindId);
        dest.writeLong(remindTime);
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
