/*
 * Holds one group member's profile (ids, nick and name, picture, school, manager and member-type
 * ints, join time, topic count) and passes it between components as a Parcelable. writeToParcel
 * writes the fields in one order and the Parcel constructor reads them back in that same order.
 * CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMember implements Parcelable {
    /**
     * Android finds this creator by reflection; createFromParcel hands the parcel to the Parcel
     * constructor, and newArray only allocates the array.
     */
    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel source) {
            return new GroupMember(source);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
    /**
     * Kept as a long and written last with writeLong, so it must be read last with readLong.
     */
    private long joinTime;
    private int manager;
    private int memberType;
    private String name;
    private String nick;
    private String pic;
    private String puid;
    private String schoolname;
    /**
     * Held as a String, not an int, so callers that want a number must parse it themselves.
     */
    private String topicCount;
    private String uid;

    public GroupMember() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getJoinTime() {
        return this.joinTime;
    }

    public int getManager() {
        return this.manager;
    }

    public int getMemberType() {
        return this.memberType;
    }

    public String getName() {
        return this.name;
    }

    public String getNick() {
        return this.nick;
    }

    public String getPic() {
        return this.pic;
    }

    public String getPuid() {
        return this.puid;
    }

    public String getSchoolname() {
        return this.schoolname;
    }

    public String getTopicCount() {
        return this.topicCount;
    }

    public String getUid() {
        return this.uid;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setManager(int manager) {
        this.manager = manager;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setTopicCount(String topicCount) {
        this.topicCount = topicCount;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The order is uid, nick, name, pic, manager, schoolname, memberType, puid, joinTime; the
     * constructor depends on this exact sequence, so any added field goes at the same position on
     * both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nick);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeInt(this.manager);
        dest.writeString(this.schoolname);
        dest.writeInt(this.memberType);
        dest.writeString(this.puid);
        dest.writeLong(this.joinTime);
    }

    /**
     * Reads back in the write order; a value read out of step would land in the wrong field, not
     * raise an error, because strings and ints are read positionally.
     */
    public GroupMember(Parcel in) {
        this.uid = in.readString();
        this.nick = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.manager = in.readInt();
        this.schoolname = in.readString();
        this.memberType = in.readInt();
        this.puid = in.readString();
        this.joinTime = in.readLong();
    }
}
