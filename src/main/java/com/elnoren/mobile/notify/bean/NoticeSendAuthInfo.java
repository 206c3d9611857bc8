/*
 * Holds int flags that decide which reminder channels (SMS, in-app, email, voice, WeChat) are
 * offered when sending a notice, plus a remind type string, and moves them between components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order, five ints then
 * the string. isShowRemindSet combines four of the flags into one yes/no answer.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * description：添加通告的权限控制
 */
public class NoticeSendAuthInfo implements Parcelable {

    /**
     * 发送提醒
     */
    public static final String REMIND_TYPE_SEND = "2";

    /**
     * 通知自己
     */
    public static final String REMIND_TYPE_SELF = "3";

    /**
     * Each flag is a plain int that the setters store exactly as given; isShowRemindSet reads them
     * as bit values.
     */
    private int showSmsRemindSet;//是否显示短信提醒
    private int showAppRemindSet;//是否显示应用内提醒
    private int showEmailRemindSet;//是否显示邮件提醒
    private int showVoiceRemindSet;//是否显示电话提醒
    private int showWxRemindSet;//是否显示微信提醒
    /**
     * remindType is written to and read from the parcel after the flags, so it survives a parcel
     * round trip.
     */
    private String remindType;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getRemindType() {
        return remindType;
    }

    public int getShowAppRemindSet() {
        return showAppRemindSet;
    }

    public int getShowEmailRemindSet() {
        return showEmailRemindSet;
    }

    public int getShowSmsRemindSet() {
        return showSmsRemindSet;
    }

    public int getShowVoiceRemindSet() {
        return showVoiceRemindSet;
    }

    public int getShowWxRemindSet() {
        return showWxRemindSet;
    }

    /**
     * ORs the email, SMS, voice and app flags and compares the result with 1, so the WeChat flag
     * plays no part. For example, email=1 with the rest 0 gives 1 and returns true, and all 0
     * returns false. A flag of 2 makes the OR 2 or 3, which returns false.
     */
    public boolean isShowRemindSet() {
        return (showEmailRemindSet | showSmsRemindSet | showVoiceRemindSet | showAppRemindSet) == 1;
    }

    public void setRemindType(String remindTypes) {
        remindType = remindTypes;
    }

    public void setShowAppRemindSet(int showAppRemindSet) {
        this.showAppRemindSet = showAppRemindSet;
    }

    public void setShowEmailRemindSet(int showEmailRemindSet) {
        this.showEmailRemindSet = showEmailRemindSet;
    }

    public void setShowSmsRemindSet(int showSmsRemindSet) {
        this.showSmsRemindSet = showSmsRemindSet;
    }

    public void setShowVoiceRemindSet(int showVoiceRemindSet) {
        this.showVoiceRemindSet = showVoiceRemindSet;
    }

    public void setShowWxRemindSet(int showWxRemindSet) {
        this.showWxRemindSet = showWxRemindSet;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints go out in SMS, email, voice, app, WeChat order, which differs from the field
        // declaration order. The Parcel constructor reads in this same sequence, so reordering one
        // side alone shifts every value into the wrong field.
        dest.writeInt(this.showSmsRemindSet);
        dest.writeInt(this.showEmailRemindSet);
        dest.writeInt(this.showVoiceRemindSet);
        dest.writeInt(this.showAppRemindSet);
        dest.writeInt(showWxRemindSet);
        dest.writeString(this.remindType);
    }

    public NoticeSendAuthInfo() {
    }

    /**
     * Reads the five flags and then remindType; a null string written by writeToParcel comes back
     * as null.
     */
    public NoticeSendAuthInfo(Parcel in) {
        this.showSmsRemindSet = in.readInt();
        this.showEmailRemindSet = in.readInt();
        this.showVoiceRemindSet = in.readInt();
        this.showAppRemindSet = in.readInt();
        this.showWxRemindSet = in.readInt();
        this.remindType = in.readString();
    }

    /**
     * The creator rebuilds the object through the Parcel constructor, so remindType is kept across
     * Intents and Bundles.
     */
    public static final Parcelable.Creator<NoticeSendAuthInfo> CREATOR = new Parcelable.Creator<NoticeSendAuthInfo>() {
        @Override
        public NoticeSendAuthInfo createFromParcel(Parcel source) {
            return new NoticeSendAuthInfo(source);
        }

        @Override
        public NoticeSendAuthInfo[] newArray(int size) {
            return new NoticeSendAuthInfo[size];
        }
    };
}
