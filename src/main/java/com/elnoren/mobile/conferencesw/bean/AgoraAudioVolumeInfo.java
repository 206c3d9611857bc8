/*
 * Parcelable record holding one speaker's user ID, volume and an update time. equals and hashCode
 * compare only uid. Two records for the same user with different volume or time are therefore
 * equal and collapse to one entry in a HashSet or as a HashMap key.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AgoraAudioVolumeInfo implements Parcelable {
    /**
     * uid	整数
     * 说话者的用户 ID。
     * volume	整数
     * 说话者的音量。
     */

    public int uid;
    public int volume;
    public long updateTime;

    public AgoraAudioVolumeInfo(int uid, int volume ,long updateTime) {
        this.uid = uid;
        this.volume = volume;
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AgoraAudioVolumeInfo that = (AgoraAudioVolumeInfo) obj;
        return uid == that.uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.uid);
        parcel.writeInt(this.volume);
        parcel.writeLong(this.updateTime);
    }

    public AgoraAudioVolumeInfo(Parcel in) {
        this.uid = in.readInt();
        this.volume = in.readInt();
        this.updateTime = in.readLong();
    }

    public static final Parcelable.Creator<AgoraAudioVolumeInfo> CREATOR = new Parcelable.Creator<AgoraAudioVolumeInfo>() {
        @Override
        public AgoraAudioVolumeInfo createFromParcel(Parcel source) {
            return new AgoraAudioVolumeInfo(source);
        }

        @Override
        public AgoraAudioVolumeInfo[] newArray(int size) {
            return new AgoraAudioVolumeInfo[size];
        }
    };
}
