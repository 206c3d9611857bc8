/*
 * Parcelable holder of a notification channel's id, display name and description. It defines five
 * shared constants: message, voice-call invite, to-do, default and push-service channels. Apart
 * from the constants, instances come only from a Parcel, because the three-field constructor is
 * private. writeToParcel and the Parcel constructor use the same field order (id, name,
 * description), and CREATOR rebuilds instances through that constructor.
 */
package com.elnoren.mobile.common;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationChannelInfo implements Parcelable {


    private String channelId;
    private String channelName;
    private String channelDescription;



    /**
     * Private, so outside code gets instances only from the constants or from a Parcel.
     */
    private NotificationChannelInfo(String channelId, String channelName, String channelDescription ) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelDescription = channelDescription;
    }

    public String getChannelDescription() {
        return channelDescription;
    }
    //消息通知 渠道
    public static final NotificationChannelInfo CHANNEL_MESSAGE = new NotificationChannelInfo("CHANNEL_C5_MESSAGE","消息","聊天消息、通知站内信推送");
    //语音聊天 渠道
    public static final NotificationChannelInfo CHANNEL_VOICE_CALL = new NotificationChannelInfo("CHANNEL_F5_VOICE_CALL","语音聊天邀请","消息语音聊天");
    //待办事项 渠道
    public static final NotificationChannelInfo CHANNEL_TODO = new NotificationChannelInfo("CHANNEL_H5_TODO","待办提醒","待办事项提醒");
    //默认 渠道
    public static final NotificationChannelInfo CHANNEL_DEFAULT = new NotificationChannelInfo("CHANNEL_M5_DEFAULT","其他通知","课堂屏幕录制、录音、音频播放、在线课堂等");
    //厂商推送 渠道
    public static final NotificationChannelInfo CHANNEL_VPUSH = new NotificationChannelInfo("vivo_push_channel","推送通知","消息推送等");

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * The constants are shared static instances, so changing the id on one changes it for every
     * user of that constant.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }


    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.channelId);
        dest.writeString(this.channelName);
        dest.writeString(this.channelDescription);
    }

    /**
     * Reads fields in the order writeToParcel wrote them, so changing one side without the other
     * mixes up id, name and description.
     */
    public NotificationChannelInfo(Parcel in) {
        this.channelId = in.readString();
        this.channelName = in.readString();
        this.channelDescription = in.readString();
    }

    /**
     * Used by the Parcelable mechanism to rebuild instances; newArray returns a typed array of the
     * given size with every slot null.
     */
    public static final Parcelable.Creator<NotificationChannelInfo> CREATOR = new Parcelable.Creator<NotificationChannelInfo>() {
        @Override
        public NotificationChannelInfo createFromParcel(Parcel source) {
            return new NotificationChannelInfo(source);
        }

        @Override
        public NotificationChannelInfo[] newArray(int size) {
            return new NotificationChannelInfo[size];
        }
    };
}
