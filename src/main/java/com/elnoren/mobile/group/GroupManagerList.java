/*
 * Holds one membership entry for a group: circle and user ids, person id and name, a picture, a
 * join time kept as a long and an int manager value, passed between components as a Parcelable.
 * writeToParcel, the Parcel constructor and readFromParcel all use the same field order: circleId,
 * uid, joinTime, puid, personId, personName, manager, pic. readFromParcel lets an existing
 * instance be refilled from a parcel instead of creating a new one.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupManagerList implements Parcelable {
    /**
     * Android finds this creator by reflection; createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates the array.
     */
    public static final Parcelable.Creator<GroupManagerList> CREATOR = new Parcelable.Creator<GroupManagerList>() {
        @Override
        public GroupManagerList createFromParcel(Parcel source) {
            return new GroupManagerList(source);
        }

        @Override
        public GroupManagerList[] newArray(int size) {
            return new GroupManagerList[size];
        }
    };
    private String circleId;
    /**
     * Kept as a long and written with writeLong, so it takes eight bytes in the parcel; reading it
     * with readInt would shift every later field.
     */
    private long joinTime;
    private int manager;
    private String personId;
    private String personName;
    private String pic;
    private String puid;
    private String uid;

    public GroupManagerList() {
    }

    public int describeContents() {
        return 0;
    }

    public String getCircleId() {
        return this.circleId;
    }

    public long getJoinTime() {
        return this.joinTime;
    }

    public int getManager() {
        return this.manager;
    }

    public String getPersonId() {
        return this.personId;
    }

    public String getPersonName() {
        return this.personName;
    }

    public String getPic() {
        return this.pic;
    }

    public String getPuid() {
        return this.puid;
    }

    public String getUid() {
        return this.uid;
    }

    /**
     * Repeats the constructor's reads in the same order; any change to the write order must be
     * made here and in the constructor together.
     */
    public void readFromParcel(Parcel source) {
        this.circleId = source.readString();
        this.uid = source.readString();
        this.joinTime = source.readLong();
        this.puid = source.readString();
        this.personId = source.readString();
        this.personName = source.readString();
        this.manager = source.readInt();
        this.pic = source.readString();
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Parcels carry no field names, so this sequence is the only thing the two readers below rely
     * on; adding a field means adding it at the same position in all three methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.circleId);
        dest.writeString(this.uid);
        dest.writeLong(this.joinTime);
        dest.writeString(this.puid);
        dest.writeString(this.personId);
        dest.writeString(this.personName);
        dest.writeInt(this.manager);
        dest.writeString(this.pic);
    }

    /**
     * Reads the fields back in write order; a string written as null comes back as null.
     */
    public GroupManagerList(Parcel in) {
        this.circleId = in.readString();
        this.uid = in.readString();
        this.joinTime = in.readLong();
        this.puid = in.readString();
        this.personId = in.readString();
        this.personName = in.readString();
        this.manager = in.readInt();
        this.pic = in.readString();
    }
}
