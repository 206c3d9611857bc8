/*
 * Describes a user-owned group of friends: a name, an ordering value, timestamps, a count and a
 * list of FriendId members. It travels between Android components as a Parcelable. The member list
 * is parceled as a typed list of FriendId, so that class's layout is nested inside this one.
 * Identity comes from id alone, with null and empty ids counted as the same.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class FriendGroup implements Parcelable {

    private String id;
    private String name;
    private String uid;
    private int cnt;
    private int norder;
    private long updatetime;
    private long inserttime;
    /**
     * May be null. writeTypedList records a null list with a -1 length, and createTypedArrayList
     * returns null for it, so null survives a round trip.
     */
    private List<FriendId> users;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getNorder() {
        return norder;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public long getInserttime() {
        return inserttime;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public List<FriendId> getUsers() {
        return users;
    }

    public void setUsers(List<FriendId> users) {
        this.users = users;
    }

    /**
     * Ids "" and null compare equal. hashCode stays consistent with that because "".hashCode() and
     * the null case both give 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FriendGroup that = (FriendGroup)o;

        // Two groups without an id are treated as equal
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(that.id)) {
            return true;
        }
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.uid);
        dest.writeInt(this.cnt);
        dest.writeInt(this.norder);
        dest.writeLong(this.updatetime);
        dest.writeLong(this.inserttime);
        // Each FriendId is written through its own writeToParcel without a class name, so the
        // reader must use FriendId.CREATOR.
        dest.writeTypedList(this.users);
    }

    public FriendGroup() {
    }

    public FriendGroup(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.uid = in.readString();
        this.cnt = in.readInt();
        this.norder = in.readInt();
        this.updatetime = in.readLong();
        this.inserttime = in.readLong();
        // Must follow the two longs, matching the write order. An empty list comes back as an
        // empty ArrayList, not null.
        this.users = in.createTypedArrayList(FriendId.CREATOR);
    }

    public static final Parcelable.Creator<FriendGroup> CREATOR = new Parcelable.Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel source) {
            return new FriendGroup(source);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };
}
