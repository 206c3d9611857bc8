/*
 * Holds one note group as an int id, a display name, a string group id and a puid, and carries it
 * between Android components as a Parcelable. The int constants are type codes for kinds of group,
 * and their values are not one contiguous range. Equality ignores the name, so a renamed group
 * still equals its old copy. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

public class NoteGroup implements Parcelable {

    public static final int TYPE_ALL = 1;
    public static final int TYPE_FRIEND = 2;
    public static final int TYPE_ATTENTION_FRIEND = 3;
    public static final int TYPE_GROUP = 4;
    public static final int TYPE_NOTE_ALL = 5;
    public static final int TYPE_GROUP_ATTENTION = 6;
    public static final int TYPE_NOTE_ATTENTION = 7;
    public static final int TYPE_ATTENTION = 8;
    public static final int TYPE_ALL_NOTE = 10;
    public static final int TYPE_RECOMMEND = 12;
    public static final int TYPE_SAME_UNIT = 13;
    public static final int TYPE_RECENT = 22;
    public static final int TYPE_ME = 21;

    private int id;
    private String name;
    private String groupId;
    private String puid;

    public NoteGroup() {
    }

    /**
     * Two groups match when id, puid and groupId all match, and two nulls count as equal; name is
     * never compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoteGroup group = (NoteGroup) o;

        if (id != group.id) return false;
        if (puid != null ? !puid.equals(group.puid) : group.puid != null) return false;
        return groupId != null ? groupId.equals(group.groupId) : group.groupId == null;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPuid() {
        return puid;
    }

    /**
     * Hashes only id and groupId, a subset of what equals checks, so equal groups always share a
     * hash while groups that differ only in puid collide. For example, id 3 with a null groupId
     * gives 31*3+0 = 93.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        return result;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    @Override
    public String toString() {
        return "NoteGroup{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", groupId='" + groupId + '\'' +
                ", puid='" + puid + '\'' +
                '}';
    }

    /**
     * Writes id, name, groupId, puid in that order, and the Parcel constructor reads them back in
     * the same order. A new field must go in at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.groupId);
        dest.writeString(this.puid);
    }

    /**
     * groupId and puid stay null until their setters are called.
     */
    public NoteGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public NoteGroup(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.groupId = in.readString();
        this.puid = in.readString();
    }

    /**
     * Lets Android rebuild a NoteGroup from a Parcel through the Parcel constructor and allocate
     * typed arrays of it.
     */
    public static final Creator<NoteGroup> CREATOR = new Creator<NoteGroup>() {
        @Override
        public NoteGroup createFromParcel(Parcel source) {
            return new NoteGroup(source);
        }

        @Override
        public NoteGroup[] newArray(int size) {
            return new NoteGroup[size];
        }
    };
}
