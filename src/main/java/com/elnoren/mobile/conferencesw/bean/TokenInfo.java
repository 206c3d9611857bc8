/*
 * Holds one group's tokens and carries them between components as a Parcelable. writeToParcel
 * writes groupid, channelId, rtcToken and grouptokens in that order, and the Parcel constructor
 * reads them back in exactly that order, so the two must change together. The getters and setters
 * only read and replace the fields; nothing is checked or copied.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tokens for joining one group of an online lesson: the group, its channel, the RTC token
 * for that channel and the group's own token set (screen sharing and RTM).
 */
public class TokenInfo implements Parcelable {
    private long groupid;
    private String channelId;
    private String rtcToken;
    private LessonGroupToken grouptokens;

    public TokenInfo() {
    }

    /**
     * Reads must follow writeToParcel's order field by field; reading rtcToken before channelId,
     * for example, would quietly swap the two strings.
     */
    protected TokenInfo(Parcel in) {
        groupid = in.readLong();
        channelId = in.readString();
        rtcToken = in.readString();
        // Uses LessonGroupToken's class loader to rebuild the nested object; a null grouptokens
        // written by writeParcelable comes back as null.
        grouptokens = in.readParcelable(LessonGroupToken.class.getClassLoader());
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRtcToken() {
        return rtcToken;
    }

    public void setRtcToken(String rtcToken) {
        this.rtcToken = rtcToken;
    }

    public LessonGroupToken getGrouptokens() {
        return grouptokens;
    }

    public void setGrouptokens(LessonGroupToken grouptokens) {
        this.grouptokens = grouptokens;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupid);
        dest.writeString(channelId);
        dest.writeString(rtcToken);
        // Passes the caller's flags on, so the nested token set is written under the same
        // conditions as this object.
        dest.writeParcelable(grouptokens, flags);
    }

    public static final Creator<TokenInfo> CREATOR = new Creator<TokenInfo>() {
        @Override
        public TokenInfo createFromParcel(Parcel in) {
            return new TokenInfo(in);
        }

        @Override
        public TokenInfo[] newArray(int size) {
            return new TokenInfo[size];
        }
    };
}
