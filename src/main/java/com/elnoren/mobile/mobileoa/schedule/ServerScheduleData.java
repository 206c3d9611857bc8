/*
 * Carries one schedule record with account, content, two timestamps, a finished flag and several
 * integer codes, and makes it Parcelable for passing between components. writeToParcel and the
 * Parcel constructor use one fixed field order that must stay identical in both. The layout
 * resembles ServerLabelData, but it has no labelName and writes isFinished last, so a Parcel
 * written by one type cannot be read as the other.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerScheduleData implements Parcelable {
    public String account;
    public int clientSource;
    public String content;
    public long creatTime;
    public int doType;
    public int id;
    public int isDeleted;
    public int isFinished;
    public long modifyTime;
    public int cId;
    /**
     * Fields keep Java defaults, null strings and zero numbers, until the setters fill them.
     */
    public ServerScheduleData() {

    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public int getClientSource() {
        return clientSource;
    }

    public void setClientSource(int clientSource) {
        this.clientSource = clientSource;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(int isFinished) {
        this.isFinished = isFinished;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes account, cId, clientSource, content, creatTime, doType, id, isDeleted,
        // modifyTime, isFinished; isFinished is last even though it is declared before modifyTime.
        dest.writeString(this.account);
        dest.writeInt(this.cId);
        dest.writeInt(this.clientSource);
        dest.writeString(this.content);
        dest.writeLong(this.creatTime);
        dest.writeInt(this.doType);
        dest.writeInt(this.id);
        dest.writeInt(this.isDeleted);
        dest.writeLong(this.modifyTime);
        dest.writeInt(this.isFinished);
    }

    public ServerScheduleData(Parcel in) {
        // Must mirror writeToParcel value for value; a mismatch shifts every following field
        // instead of raising an error.
        this.account = in.readString();
        this.cId = in.readInt();
        this.clientSource = in.readInt();
        this.content = in.readString();
        this.creatTime = in.readLong();
        this.doType = in.readInt();
        this.id = in.readInt();
        this.isDeleted = in.readInt();
        this.modifyTime = in.readLong();
        this.isFinished = in.readInt();
    }

    public static final Parcelable.Creator<ServerScheduleData> CREATOR = new Parcelable.Creator<ServerScheduleData>() {
        @Override
        public ServerScheduleData createFromParcel(Parcel source) {
            // Called when a Parcel is turned back into this type.
            return new ServerScheduleData(source);
        }

        @Override
        public ServerScheduleData[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new ServerScheduleData[size];
        }
    };
}
