/*
 * Holds two strings, an image URL and a duration, and parcels them as a pair. writeToParcel writes
 * imageUrl before duration, which is the reverse of the order in which the fields are declared,
 * and the Parcel constructor reads them in that same written order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendVideo implements Parcelable {
    public static final Creator<RecommendVideo> CREATOR = new Creator<RecommendVideo>() {
        @Override
        public RecommendVideo createFromParcel(Parcel in) {
            return new RecommendVideo(in);
        }

        @Override
        public RecommendVideo[] newArray(int size) {
            return new RecommendVideo[size];
        }
    };
    private String duration;
    private String imageUrl;

    public RecommendVideo() {
    }

    /**
     * imageUrl is read first because writeToParcel writes it first.
     */
    public RecommendVideo(Parcel in) {
        imageUrl = in.readString();
        duration = in.readString();
    }

    public String getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(duration);
    }
}
