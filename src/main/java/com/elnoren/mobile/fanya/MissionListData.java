/*
 * Bundles a MissionGroup and a list of Attachment items so they can travel together through one
 * Parcel. The group is written with writeParcelable and the list with writeList, and the Parcel
 * constructor reads them back in that order.
 */
package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

public class MissionListData implements Parcelable {

    private List<Attachment> missionList;

    private MissionGroup missionGroup;

    public MissionListData() {
    }

    public List<Attachment> getMissionList() {
        return missionList;
    }

    public void setMissionList(List<Attachment> missionList) {
        this.missionList = missionList;
    }

    public MissionGroup getMissionGroup() {
        return missionGroup;
    }

    public void setMissionGroup(MissionGroup missionGroup) {
        this.missionGroup = missionGroup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.missionGroup, flags);
        // writeList stores each element together with its type information, so reading needs only
        // a class loader and no typed creator.
        dest.writeList(this.missionList);
    }

    public MissionListData(Parcel in) {
        this.missionGroup = in.readParcelable(MissionGroup.class.getClassLoader());
        // The list is created before readList fills it, so after unparceling getMissionList
        // returns a non-null ArrayList.
        this.missionList = new ArrayList<>();
        // Attachment's class loader resolves the element classes that writeList recorded.
        in.readList(this.missionList, Attachment.class.getClassLoader());
    }

    public static final Parcelable.Creator<MissionListData> CREATOR = new Parcelable.Creator<MissionListData>() {
        @Override
        public MissionListData createFromParcel(Parcel source) {
            return new MissionListData(source);
        }

        @Override
        public MissionListData[] newArray(int size) {
            return new MissionListData[size];
        }
    };
}
