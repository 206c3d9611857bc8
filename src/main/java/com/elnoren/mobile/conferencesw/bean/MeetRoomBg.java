/*
 * Describes one room background (a string id, an int option and a url), packed into a Parcel in
 * that order.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetRoomBg implements Parcelable {
    public String id;
    public int option;
    public String url;

    /**
     * Reads string, int, string as written. MeetExtend and MeetRoomBgData rebuild whole lists
     * through CREATOR, so a change here changes their parcels too.
     */
    public MeetRoomBg(Parcel in) {
        id = in.readString();
        option = in.readInt();
        url = in.readString();
    }

    public static final Creator<MeetRoomBg> CREATOR = new Creator<MeetRoomBg>() {
        @Override
        public MeetRoomBg createFromParcel(Parcel in) {
            return new MeetRoomBg(in);
        }

        @Override
        public MeetRoomBg[] newArray(int size) {
            return new MeetRoomBg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(option);
        dest.writeString(url);
    }
}
