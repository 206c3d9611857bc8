/*
 * Holds an app id, token and channel id plus a nested UserInfo, and moves them through a Parcel.
 * Its sole constructor reads from a Parcel, and CREATOR uses that constructor to rebuild
 * instances. Setters let callers change any field afterwards. The three strings are written before
 * the nested UserInfo, and reading follows the same order.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class VoiceInvigilateInfo implements Parcelable {
    private String appid;
    private String token;
    private String channelId;
    /**
     * Written as a nested Parcelable, so UserInfo has to implement Parcelable for writeParcelable
     * to accept it.
     */
    private UserInfo userInfo;


    public VoiceInvigilateInfo(Parcel in) {
        appid = in.readString();
        token = in.readString();
        channelId = in.readString();
        // Uses UserInfo's class loader to resolve the class name that writeParcelable stored; a
        // null userInfo comes back as null.
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAppid() {
        return appid;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getToken() {
        return token;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(appid);
        dest.writeString(token);
        dest.writeString(channelId);
        // Passes the flags on so the nested UserInfo is written under the same parcel flags as
        // this object.
        dest.writeParcelable(userInfo, flags);
    }

    public static final Creator<VoiceInvigilateInfo> CREATOR = new Creator<VoiceInvigilateInfo>() {
        @Override
        public VoiceInvigilateInfo createFromParcel(Parcel in) {
            return new VoiceInvigilateInfo(in);
        }

        @Override
        public VoiceInvigilateInfo[] newArray(int size) {
            return new VoiceInvigilateInfo[size];
        }
    };
}
