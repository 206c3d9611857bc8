/*
 * Holds a live-exam setting: a live id, a camera-switch flag and an integer enable value, carried
 * through a Parcel. The class has getters but no setters. In the code here, only the Parcel
 * constructor assigns the fields, so a no-arg instance holds null, false and 0.
 */
package com.elnoren.mobile.exam.bean;

import android.os.Parcel;
import android.os.Parcelable;

/*直播考试配置项*/
public class LiveControlConfig implements Parcelable {

    private String liveId;
    private boolean switchCamera;  //true=切换摄像头  false=不切换摄像头
    private int enable;

    public LiveControlConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEnable() {
        return enable;
    }

    public String getLiveId() {
        return liveId;
    }

    public boolean isSwitchCamera() {
        return switchCamera;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        // The flag travels as an int, 1 for true and 0 for false.
        dest.writeInt(this.switchCamera ? 1 : 0);
        dest.writeInt(this.enable);
    }

    public LiveControlConfig(Parcel in) {
        this.liveId = in.readString();
        // Only 1 maps back to true; any other int, including a malformed value, reads as false.
        this.switchCamera = in.readInt() == 1;
        this.enable = in.readInt();
    }

    public static final Parcelable.Creator<LiveControlConfig> CREATOR = new Parcelable.Creator<LiveControlConfig>() {
        @Override
        public LiveControlConfig createFromParcel(Parcel source) {
            return new LiveControlConfig(source);
        }

        @Override
        public LiveControlConfig[] newArray(int size) {
            return new LiveControlConfig[size];
        }
    };
}
