/*
 * Identifies a chat group by its id and carries its name, picture list and invite code through
 * Parcel. writeToParcel and the Parcel constructor handle the four values in one order. Equality
 * and hashing look only at groupId, so two instances with the same id match in sets and maps
 * whatever their other fields hold.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AttChatGroup implements Parcelable {
    private String groupId;
    private ArrayList<String> listPic;
    private String groupName;
    private String inviteCode; //微讨论群的邀请码

    public AttChatGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public ArrayList<String> getListPic() {
        return listPic;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(groupId);
        // A null listPic is written as a null marker, and createStringArrayList below returns null
        // for it, so a null list stays null after the round trip.
        parcel.writeStringList(listPic);
        parcel.writeString(groupName);
        parcel.writeString(inviteCode);
    }

    public static final Parcelable.Creator<AttChatGroup> CREATOR = new Parcelable.Creator<AttChatGroup>() {
        @Override
        public AttChatGroup createFromParcel(Parcel source) {
            return new AttChatGroup(source);
        }

        @Override
        public AttChatGroup[] newArray(int size) {
            return new AttChatGroup[size];
        }
    };

    public AttChatGroup(Parcel parcel) {
        groupId = parcel.readString();
        listPic = parcel.createStringArrayList();
        groupName = parcel.readString();
        inviteCode = parcel.readString();
    }

    /**
     * Using getClass rather than instanceof means only exact AttChatGroup instances can be equal;
     * groupId must be non-null on this side, or the call throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttChatGroup that = (AttChatGroup) o;
        return groupId.equals(that.groupId);
    }

    /**
     * Stays consistent with equals by hashing the same single field, and it likewise needs a
     * non-null groupId.
     */
    @Override
    public int hashCode() {
        return groupId.hashCode();
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
