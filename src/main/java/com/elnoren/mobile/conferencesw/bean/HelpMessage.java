/*
 * Parcelable holder for three string IDs: an activity ID, a group ID and a puid. It can be built
 * empty and filled with setters, or built in one step with the three-argument constructor.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpMessage implements Parcelable{

    private String activityId;
    private String groupId;
    private String puid;

    public HelpMessage() {
    }

    public HelpMessage(Parcel in) {
        activityId = in.readString();
        groupId = in.readString();
        puid = in.readString();
    }

    public static final Creator<HelpMessage> CREATOR = new Creator<HelpMessage>() {
        @Override
        public HelpMessage createFromParcel(Parcel in) {
            return new HelpMessage(in);
        }

        @Override
        public HelpMessage[] newArray(int size) {
            return new HelpMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityId);
        dest.writeString(groupId);
        dest.writeString(puid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPuid() {
        return puid;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public HelpMessage(String activityId, String groupId, String puid) {
        this.activityId = activityId;
        this.groupId = groupId;
        this.puid = puid;
    }
}
