/*
 * Carries the ids and the needRecord flag for a group discussion through a Parcel. writeToParcel
 * writes groupId, groupbbsid and then needRecord as a single byte. The Parcel constructor that
 * CREATOR calls reads them in that same order and turns the byte back into a boolean.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupDiscussParm implements Parcelable {

    private String groupId;
    private String groupbbsid;
    private boolean needRecord;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupbbsid() {
        return groupbbsid;
    }

    public void setGroupbbsid(String groupbbsid) {
        this.groupbbsid = groupbbsid;
    }

    public boolean isNeedRecord() {
        return needRecord;
    }

    public void setNeedRecord(boolean needRecord) {
        this.needRecord = needRecord;
    }

    public GroupDiscussParm() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupDiscussParm> CREATOR = new Creator<GroupDiscussParm>() {
        @Override
        public GroupDiscussParm createFromParcel(Parcel in) {
            return new GroupDiscussParm(in);
        }

        @Override
        public GroupDiscussParm[] newArray(int size) {
            return new GroupDiscussParm[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.groupbbsid);
        // A true needRecord becomes byte 1 and false becomes byte 0; the reader treats any nonzero
        // byte as true, so this must stay the third value on both sides.
        dest.writeByte(this.needRecord ? (byte) 1 : (byte) 0);
    }

    public GroupDiscussParm(Parcel in) {
        this.groupId = in.readString();
        this.groupbbsid = in.readString();
        this.needRecord = in.readByte() != 0;
    }
}
