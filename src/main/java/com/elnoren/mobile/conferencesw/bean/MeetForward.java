/*
 * Carries a shareable resource (title, content, URL, logo, an int showContent flag and cataid)
 * across a Parcel.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetForward implements Parcelable {
    public String resTitle;
    public String resContent;
    public String resUrl;
    public String resLogo;
    public int showContent;
    public String cataid;

    /**
     * Reads five strings and one int in writeToParcel's order. showContent sits between resLogo
     * and cataid in both methods, so reading an int at that point keeps the following string
     * aligned.
     */
    public MeetForward(Parcel in) {
        resTitle = in.readString();
        resContent = in.readString();
        resUrl = in.readString();
        resLogo = in.readString();
        showContent = in.readInt();
        cataid = in.readString();
    }

    public static final Creator<MeetForward> CREATOR = new Creator<MeetForward>() {
        @Override
        public MeetForward createFromParcel(Parcel in) {
            return new MeetForward(in);
        }

        @Override
        public MeetForward[] newArray(int size) {
            return new MeetForward[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resTitle);
        dest.writeString(resContent);
        dest.writeString(resUrl);
        dest.writeString(resLogo);
        dest.writeInt(showContent);
        dest.writeString(cataid);
    }
}
