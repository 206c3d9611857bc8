/*
 * Holds the descriptive data of a video series: title, series id, speaker details, summary, module
 * id, a download flag and a play position. It is Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor work as a pair: nine values go out and come
 * back in one fixed order. CREATOR ties the constructor to Android's unparceling.
 */
package com.elnoren.mobile.player.web.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoSeriesInfo implements Parcelable {


    private String title;
    private String seriesid;
    private boolean canDownLoad;
    private int playPosition;
    private String summary;
    private String speaker;
    private String speakerPosition;
    private String speakerInstructors;
    private int moduleId;

    public int getModuleId() {
        return moduleId;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSpeakerInstructors() {
        return speakerInstructors;
    }

    public String getSpeakerPosition() {
        return speakerPosition;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanDownLoad() {
        return canDownLoad;
    }

    public void setCanDownLoad(boolean canDownLoad) {
        this.canDownLoad = canDownLoad;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setSpeakerInstructors(String speakerInstructors) {
        this.speakerInstructors = speakerInstructors;
    }

    public void setSpeakerPosition(String speakerPosition) {
        this.speakerPosition = speakerPosition;
    }

    public void setSummary(String introduction) {
        this.summary = introduction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixed order: title, seriesid, canDownLoad, playPosition, summary, speaker, speakerPosition,
     * speakerInstructors, moduleId. Any added field must be written and read at the same position
     * in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.seriesid);
        // The flag travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.canDownLoad ? (byte) 1 : (byte) 0);
        dest.writeInt(this.playPosition);
        dest.writeString(this.summary);
        dest.writeString(this.speaker);
        dest.writeString(this.speakerPosition);
        dest.writeString(this.speakerInstructors);
        dest.writeInt(this.moduleId);
    }

    /**
     * The empty constructor leaves every String null, both ints at 0 and canDownLoad false.
     */
    public VideoSeriesInfo() {
    }

    public VideoSeriesInfo(Parcel in) {
        this.title = in.readString();
        this.seriesid = in.readString();
        // Any non-zero byte reads back as true, so the 1 written for true gives true and 0 gives
        // false.
        this.canDownLoad = in.readByte() != 0;
        this.playPosition = in.readInt();
        this.summary = in.readString();
        this.speaker = in.readString();
        this.speakerPosition = in.readString();
        this.speakerInstructors = in.readString();
        this.moduleId = in.readInt();
    }

    public static final Parcelable.Creator<VideoSeriesInfo> CREATOR = new Parcelable.Creator<VideoSeriesInfo>() {
        @Override
        public VideoSeriesInfo createFromParcel(Parcel source) {
            return new VideoSeriesInfo(source);
        }

        @Override
        public VideoSeriesInfo[] newArray(int size) {
            return new VideoSeriesInfo[size];
        }
    };
}
