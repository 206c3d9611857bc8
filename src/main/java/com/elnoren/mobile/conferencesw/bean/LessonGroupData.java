/*
 * Parcelable bundle of three lists that travel together: group members, groups and token infos.
 * Each list is parceled through its element type's CREATOR in the order members, groups, tokens.
 * The Parcel constructor must read them in that same order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LessonGroupData implements Parcelable {
    private ArrayList<LessonGroupMember> groupMembers;
    private ArrayList<LessonGroup> groups;
    private ArrayList<TokenInfo> tokenInfos;

    /**
     * The empty constructor leaves all three lists null until the setters are called, and the
     * getters return null until then.
     */
    public LessonGroupData() {

    }

    public LessonGroupData(Parcel in) {
        groupMembers = in.createTypedArrayList(LessonGroupMember.CREATOR);
        groups = in.createTypedArrayList(LessonGroup.CREATOR);
        tokenInfos = in.createTypedArrayList(TokenInfo.CREATOR);
    }

    public static final Creator<LessonGroupData> CREATOR = new Creator<LessonGroupData>() {
        @Override
        public LessonGroupData createFromParcel(Parcel in) {
            return new LessonGroupData(in);
        }

        @Override
        public LessonGroupData[] newArray(int size) {
            return new LessonGroupData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList accepts a null list and createTypedArrayList reads it back as null, so an
        // unset list comes back from a round trip as null, not as an empty list.
        dest.writeTypedList(groupMembers);
        dest.writeTypedList(groups);
        dest.writeTypedList(tokenInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<LessonGroupMember> getGroupMembers() {
        return groupMembers;
    }

    public ArrayList<LessonGroup> getGroups() {
        return groups;
    }

    public ArrayList<TokenInfo> getTokenInfos() {
        return tokenInfos;
    }

    public void setGroupMembers(ArrayList<LessonGroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void setGroups(ArrayList<LessonGroup> groups) {
        this.groups = groups;
    }

    public void setTokenInfos(ArrayList<TokenInfo> tokenInfos) {
        this.tokenInfos = tokenInfos;
    }
}
