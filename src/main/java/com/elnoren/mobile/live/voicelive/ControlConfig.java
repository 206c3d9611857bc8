/*
 * Holds an integer control code and an audio live type and carries them through a Parcel, on its
 * own or nested inside VoiceControl.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlConfig implements Parcelable {

    /**
     * Values for audioLiveType; they equal the constants of the same names in VoiceParams.
     */
    public static final int VOICE_STREAM_TYPE = 1;
    public static final int VOICE_PLAY_TYPE = 2;
    public static final int VOICE_REPLAY_TYPE = 3;

    /**
     * controlCode stays a plain int; this class does not convert it to or from CCEnum.
     */
    public enum CCEnum {
        PAUSE, PLAY, RELEASE, MUTE, NOTE_MUTE
    }

    private int controlCode;

    public void setControlCode(int controlCode) {
        this.controlCode = controlCode;
    }

    //音频直播类型 : 1:音频推流 2:音频播放 3:音频回放
    private int audioLiveType;

    public ControlConfig() {
    }

    public int getControlCode() {
        return controlCode;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * controlCode then audioLiveType; the Parcel constructor reads the same two ints in this
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.controlCode);
        parcel.writeInt(this.audioLiveType);
    }

    public ControlConfig(Parcel in) {
        this.controlCode = in.readInt();
        this.audioLiveType = in.readInt();
    }

    public static final Creator<ControlConfig> CREATOR = new Creator<ControlConfig>() {
        @Override
        public ControlConfig createFromParcel(Parcel source) {
            return new ControlConfig(source);
        }

        @Override
        public ControlConfig[] newArray(int size) {
            return new ControlConfig[size];
        }
    };
}
