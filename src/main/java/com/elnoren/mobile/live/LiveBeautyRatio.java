/*
 * Holds four beauty-filter strengths as floats and passes them across Parcel boundaries.
 * writeToParcel writes grind, white, ruddy and special-effect in that order, and the Parcel
 * constructor reads them back in the same order, so the two methods must be changed together.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 美颜比例
 */
public class LiveBeautyRatio implements Parcelable {
    /**
     * 磨皮比例
     */
    public float grindRatio = 0.5f;
    /**
     * 美白比例
     */
    public float whiteRatio = 0.5f;
    /**
     * 肤色比例
     */
    public float ruddyRatio = 0.0f;

    /**
     * 特效比例
     */
    public float specialEffectRatio = 0.5f;

    public static final Creator<LiveBeautyRatio> CREATOR = new Creator<LiveBeautyRatio>() {
        @Override
        public LiveBeautyRatio createFromParcel(Parcel source) {
            return new LiveBeautyRatio(source);
        }

        @Override
        public LiveBeautyRatio[] newArray(int size) {
            return new LiveBeautyRatio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, or the values
        // land in the wrong fields on the other side.
        dest.writeFloat(grindRatio);
        dest.writeFloat(whiteRatio);
        dest.writeFloat(ruddyRatio);
        dest.writeFloat(specialEffectRatio);
    }

    /**
     * Keeps the field defaults: 0.5 for grind, white and special effect, and 0.0 for ruddy.
     */
    public LiveBeautyRatio() {
    }

    public LiveBeautyRatio(Parcel in) {
        this.grindRatio = in.readFloat();
        this.whiteRatio = in.readFloat();
        this.ruddyRatio = in.readFloat();
        this.specialEffectRatio = in.readFloat();
    }
}
