/*
 * Parcelable settings node whose subSet holds child nodes of the same type, so a whole tree can be
 * passed in a Parcel. writeToParcel writes the children through writeTypedList, and the parcel
 * constructor rebuilds them through createTypedArrayList with CREATOR, so each level recurses
 * through the same pair. A null subSet is written as a null list and read back as null.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AuthoritySetting implements Parcelable {

    private int activity;
    private int allowChange;
    private String backName;
    private int groupid;
    private int manageCourseActivity;
    private int openState;
    private String title;
    private List<AuthoritySetting> subSet;
    /**
     * Defaults to -1 when built with the no-argument constructor. It is written to and restored
     * from the parcel like the other fields.
     */
    private int localStatus = -1;


    public AuthoritySetting() {
    }

    /**
     * The reads must follow writeToParcel's order exactly: activity, openState, groupid, subSet,
     * backName, title, allowChange, manageCourseActivity, localStatus. Reordering either side
     * shifts every later value.
     */
    public AuthoritySetting(Parcel in) {
        activity = in.readInt();
        openState = in.readInt();
        groupid = in.readInt();
        // Each child is built by this same constructor through CREATOR, so nested levels are read
        // depth-first in the middle of the parent's fields.
        subSet = in.createTypedArrayList(AuthoritySetting.CREATOR);
        backName = in.readString();
        title = in.readString();
        allowChange = in.readInt();
        manageCourseActivity = in.readInt();
        localStatus = in.readInt();
    }

    /**
     * Used by Android to rebuild instances and arrays. The constructor above also uses it for the
     * nested children.
     */
    public static final Creator<AuthoritySetting> CREATOR = new Creator<AuthoritySetting>() {
        @Override
        public AuthoritySetting createFromParcel(Parcel in) {
            return new AuthoritySetting(in);
        }

        @Override
        public AuthoritySetting[] newArray(int size) {
            return new AuthoritySetting[size];
        }
    };

    public int getActivity() {
        return activity;
    }

    public int getAllowChange() {
        return allowChange;
    }

    public String getBackName() {
        return backName;
    }

    public int getGroupid() {
        return groupid;
    }


    public int getManageCourseActivity() {
        return manageCourseActivity;
    }

    public int getOpenState() {
        return openState;
    }

    public String getTitle() {
        return title;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public void setAllowChange(int allowChange) {
        this.allowChange = allowChange;
    }

    public void setBackName(String backName) {
        this.backName = backName;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public void setManageCourseActivity(int manageCourseActivity) {
        this.manageCourseActivity = manageCourseActivity;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public List<AuthoritySetting> getSubSet() {
        return subSet;
    }

    public void setSubSet(List<AuthoritySetting> subSet) {
        this.subSet = subSet;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(activity);
        dest.writeInt(openState);
        dest.writeInt(groupid);
        // Writes the child count and then each child in full, before the parent's remaining
        // fields.
        dest.writeTypedList(subSet);
        dest.writeString(backName);
        dest.writeString(title);
        dest.writeInt(allowChange);
        dest.writeInt(manageCourseActivity);
        dest.writeInt(localStatus);
    }
}
