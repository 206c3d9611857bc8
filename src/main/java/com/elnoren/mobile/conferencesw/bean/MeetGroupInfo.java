/*
 * Holds group activity data (two long ids, a title, a group type and a settings string) and passes
 * them through a Parcel.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetGroupInfo  implements Parcelable {

    public long activityId;
    public String activityTitle;
    public long meet_activityId;
    public int activityGroupType;
    public String settings;

    /**
     * Leaves every field at its Java default: 0 for the numbers and null for both strings.
     */
    public MeetGroupInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(activityId);
        dest.writeString(activityTitle);
        dest.writeLong(meet_activityId);
        dest.writeInt(activityGroupType);
        dest.writeString(settings);
    }

    /**
     * Sets four fields only. settings stays null, and writeToParcel and the Parcel constructor
     * carry it through as null.
     */
    public MeetGroupInfo(long activityId, String activityTitle, long meet_activityId, int activityGroupType) {
        this.activityId = activityId;
        this.activityTitle = activityTitle;
        this.meet_activityId = meet_activityId;
        this.activityGroupType = activityGroupType;
    }

    /**
     * Reads long, string, long, int, string, matching writeToParcel. Reading a long where an int
     * was written would consume the wrong bytes and misalign every later field.
     */
    public MeetGroupInfo(Parcel in) {
        activityId = in.readLong();
        activityTitle = in.readString();
        meet_activityId = in.readLong();
        activityGroupType = in.readInt();
        settings = in.readString();

    }

    public static final Creator<MeetGroupInfo> CREATOR = new Creator<MeetGroupInfo>() {
        @Override
        public MeetGroupInfo createFromParcel(Parcel in) {
            return new MeetGroupInfo(in);
        }

        @Override
        public MeetGroupInfo[] newArray(int size) {
            return new MeetGroupInfo[size];
        }
    };
}
