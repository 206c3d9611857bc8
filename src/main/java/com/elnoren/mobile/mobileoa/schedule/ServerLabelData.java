/*
 * Carries one label record with account, content, label name, two timestamps and several integer
 * codes, and makes it Parcelable so it can travel in an Intent or Bundle. writeToParcel and the
 * Parcel constructor handle the fields in one fixed order that differs from the declaration order.
 * The two must stay in step, because a Parcel stores values without names. CREATOR rebuilds
 * instances through that constructor.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class ServerLabelData implements Parcelable {

    public String account;
    public int clientSource;
    public String content;
    public String labelName;
    public long creatTime;
    public int doType;
    public int id;
    public int isDeleted;
    public long modifyTime;
    public int cId;

    /**
     * Fields keep Java defaults, null strings and zero numbers, until the setters fill them.
     */
    public ServerLabelData() {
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

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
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
        // Writes account, cId, clientSource, content, labelName, creatTime, doType, id, isDeleted,
        // modifyTime; a new field must go at the same position here and in the Parcel constructor.
        dest.writeString(this.account);
        dest.writeInt(this.cId);
        dest.writeInt(this.clientSource);
        dest.writeString(this.content);
        dest.writeString(this.labelName);
        // The timestamps are longs; reading either back as an int would shift every later field.
        dest.writeLong(this.creatTime);
        dest.writeInt(this.doType);
        dest.writeInt(this.id);
        dest.writeInt(this.isDeleted);
        dest.writeLong(this.modifyTime);
    }

    public ServerLabelData(Parcel in) {
        // Reads in exactly the order writeToParcel uses; swapping two int reads would silently
        // exchange their values rather than fail.
        this.account = in.readString();
        this.cId = in.readInt();
        this.clientSource = in.readInt();
        this.content = in.readString();
        this.labelName = in.readString();
        this.creatTime = in.readLong();
        this.doType = in.readInt();
        this.id = in.readInt();
        this.isDeleted = in.readInt();
        this.modifyTime = in.readLong();
    }

    public static final Parcelable.Creator<ServerLabelData> CREATOR = new Parcelable.Creator<ServerLabelData>() {
        @Override
        public ServerLabelData createFromParcel(Parcel source) {
            // Called when a Parcel is turned back into this type.
            return new ServerLabelData(source);
        }

        @Override
        public ServerLabelData[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new ServerLabelData[size];
        }
    };
}
