/*
 * Pairs the current room background with the list of available ones and copies both through a
 * Parcel.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MeetRoomBgData implements Parcelable {

    public MeetRoomBg RoomBgNow;

    public List<MeetRoomBg> RoomBgList;

    public MeetRoomBgData(Parcel in) {
        // The current background is written with writeParcelable, so it carries its class name and
        // may be null. The list is written with writeTypedList and rebuilt through
        // MeetRoomBg.CREATOR.
        RoomBgNow = in.readParcelable(MeetRoomBg.class.getClassLoader());
        RoomBgList = in.createTypedArrayList(MeetRoomBg.CREATOR);
    }

    public static final Creator<MeetRoomBgData> CREATOR = new Creator<MeetRoomBgData>() {
        @Override
        public MeetRoomBgData createFromParcel(Parcel in) {
            return new MeetRoomBgData(in);
        }

        @Override
        public MeetRoomBgData[] newArray(int size) {
            return new MeetRoomBgData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(RoomBgNow, flags);
        dest.writeTypedList(RoomBgList);
    }

}
