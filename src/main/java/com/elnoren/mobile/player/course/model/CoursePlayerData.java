/*
 * Carries three strings (video JSON, title and origin tag) between components as a Parcelable. The
 * Parcel constructor reads videoJson, videoTitle and comeFrom in the same order writeToParcel
 * writes them, so a new field must be added at the same position in both.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CoursePlayerData implements Parcelable {
    /**
     * Raw JSON text that this class never parses, so any format check happens wherever it is
     * consumed.
     */
    private String videoJson;
    private String videoTitle;
    private String comeFrom;

    public CoursePlayerData() {
    }

    public CoursePlayerData(Parcel in) {
        videoJson = in.readString();
        videoTitle = in.readString();
        comeFrom = in.readString();
    }

    public static final Creator<CoursePlayerData> CREATOR = new Creator<CoursePlayerData>() {
        @Override
        public CoursePlayerData createFromParcel(Parcel in) {
            return new CoursePlayerData(in);
        }

        @Override
        public CoursePlayerData[] newArray(int size) {
            return new CoursePlayerData[size];
        }
    };

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public String getVideoJson() {
        return videoJson;
    }

    public void setVideoJson(String videoJson) {
        this.videoJson = videoJson;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel writes a null string as null and reads it back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoJson);
        dest.writeString(videoTitle);
        dest.writeString(comeFrom);
    }
}
