/*
 * Pairs a display name with a playback speed value and makes the pair Parcelable. When a speed is
 * picked in the settings dialog, AttachmentVideoPlayer passes getSpeed to setSpeed.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedItem implements Parcelable {
    private String name;
    private float speed;
    public SpeedItem(String name, float speed) {
        super();
        this.name = name;
        this.speed = speed;
    }

    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written as a string and the speed as a float. The Parcel constructor must
        // read them back in this same order and with the same types.
        dest.writeString(this.name);
        dest.writeFloat(this.speed);
    }

    public SpeedItem(Parcel in) {
        this.name = in.readString();
        this.speed = in.readFloat();
    }

    public static final Parcelable.Creator<SpeedItem> CREATOR = new Parcelable.Creator<SpeedItem>() {
        @Override
        public SpeedItem createFromParcel(Parcel source) {
            return new SpeedItem(source);
        }

        @Override
        public SpeedItem[] newArray(int size) {
            return new SpeedItem[size];
        }
    };
}
