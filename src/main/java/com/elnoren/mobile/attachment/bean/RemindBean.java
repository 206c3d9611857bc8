/*
 * Stores a reminder record and can move it through an Android Parcel. The record has a creation
 * time, two optional times, read and notification int flags, reminder text, a note JSON string and
 * a list of local AttImage images. The two optional times are boxed Longs so that "not set" can be
 * kept as null across the parcel. writeToParcel and the Parcel constructor visit the nine fields
 * in the same order, and that order has to stay identical in both.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;

/**
 * A reminder: what to remind of, when, and whether it was read.
 */
public class RemindBean implements Parcelable {

    private long creatTime;
    /**
     * Boxed rather than primitive so that a missing time can be null; the parcel code keeps the
     * null by using writeValue and readValue instead of writeLong.
     */
    private Long happenTime;
    private int id;
    private int isRead;
    /**
     * May be null; the parcel code writes and reads a null list as null rather than as an empty
     * list.
     */
    private ArrayList<AttImage> localImgs;
    private int needNoti;
    private String noteJsonString;
    private String remindContent;
    private Long remindTime;

    public RemindBean() {
    }

    /**
     * Sets only six fields, so localImgs and noteJsonString stay null and needNoti stays 0 until
     * their setters are called.
     */
    public RemindBean(int id, long creatTime, Long happenTime, Long remindTime, String remindContent, int isRead) {
        this.id = id;
        this.creatTime = creatTime;
        this.happenTime = happenTime;
        this.remindTime = remindTime;
        this.remindContent = remindContent;
        this.isRead = isRead;
    }

    protected RemindBean(Parcel in) {
        creatTime = in.readLong();
        // readValue first reads the type tag that writeValue stored and then the value, so the
        // cast holds because only a Long or null was written here.
        happenTime = (Long) in.readValue(getClass().getClassLoader());
        id = in.readInt();
        isRead = in.readInt();
        // Returns null when writeTypedList was given a null list; otherwise it builds a new list,
        // creating each element with AttImage.CREATOR.
        localImgs = in.createTypedArrayList(AttImage.CREATOR);
        needNoti = in.readInt();
        noteJsonString = in.readString();
        remindContent = in.readString();
        remindTime = (Long) in.readValue(getClass().getClassLoader());
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public Long getHappenTime() {
        return happenTime;
    }

    public void setHappenTime(Long happenTime) {
        this.happenTime = happenTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public ArrayList<AttImage> getLocalImgs() {
        return localImgs;
    }

    public void setLocalImgs(ArrayList<AttImage> localImgs) {
        this.localImgs = localImgs;
    }

    public int getNeedNoti() {
        return needNoti;
    }

    public void setNeedNoti(int needNoti) {
        this.needNoti = needNoti;
    }

    public String getNoteJsonString() {
        return noteJsonString;
    }

    public void setNoteJsonString(String noteJsonString) {
        this.noteJsonString = noteJsonString;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public Long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(Long remindTime) {
        this.remindTime = remindTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (creatTime, happenTime, id, isRead, localImgs, needNoti, noteJsonString,
        // remindContent, remindTime) must match the Parcel constructor line for line.
        dest.writeLong(creatTime);
        dest.writeValue(happenTime);
        dest.writeInt(id);
        dest.writeInt(isRead);
        // Writes the element count and then each element without its class name, which is why the
        // reading side has to name AttImage.CREATOR itself; a null list is written as a count of
        // -1.
        dest.writeTypedList(localImgs);
        dest.writeInt(needNoti);
        dest.writeString(noteJsonString);
        dest.writeString(remindContent);
        dest.writeValue(remindTime);
    }

    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel in) {
            return new RemindBean(in);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
