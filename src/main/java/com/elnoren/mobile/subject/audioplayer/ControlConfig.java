/*
 * Holds two int player settings, play state and loop mode, and passes them through a Parcel as two
 * ints, playState then loopMode; the Parcel constructor reads them back in that order.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class ControlConfig implements Parcelable{
    /**
     * Both settings start at -1 under the no-arg constructor and keep whatever value a setter or a
     * Parcel later gives them.
     */
    private int playState = -1;
    private int loopMode = -1;

    public static final Creator<ControlConfig> CREATOR = new Creator<ControlConfig>() {
        @Override
        public ControlConfig createFromParcel(Parcel in) {
            return new ControlConfig(in);
        }

        @Override
        public ControlConfig[] newArray(int size) {
            return new ControlConfig[size];
        }
    };

    public ControlConfig() {
    }

    public int getLoopMode() {
        return loopMode;
    }

    public int getPlayState() {
        return playState;
    }

    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playState);
        dest.writeInt(loopMode);
    }

    public ControlConfig(Parcel in) {
        playState = in.readInt();
        loopMode = in.readInt();
    }
}
