/*
 * Describes one playable video in a series: ids, names, speaker, the video, m3u8 and cover URLs, a
 * list of ClarityItem entries, an abstract, a subtitle URL, a module id and a currentPlay int. It
 * is Parcelable so it can be handed between Android components. writeToParcel and the Parcel
 * constructor agree on one field order, and CREATOR links the constructor to Android's
 * unparceling.
 */
package com.elnoren.mobile.player.web.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.videoplayer.model.ClarityItem;

import java.util.List;

public class VideoSeriesItem implements Parcelable {


    private String series;
    private String seriesId;
    private String m3u8Url;
    private String videoName;
    private String videoId;
    private String speaker;
    private String videoUrl;
    /**
     * Each clarity entry is itself Parcelable and travels as a typed list, so ClarityItem.CREATOR
     * must stay available to read it back.
     */
    private List<ClarityItem> clarityList;
    private String coverUrl;
    /**
     * Starts at 0 for items built with the empty constructor; unparceled items take whatever value
     * was written.
     */
    private int currentPlay = 0;
    private String abstractInfo;
    private String subtitleUrl;
    private int position;
    private int moduleId;


    public String getAbstractInfo() {
        return abstractInfo;
    }

    public List<ClarityItem> getClarityList() {
        return clarityList;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getCurrentPlay() {
        return currentPlay;
    }

    public String getM3u8Url() {
        return m3u8Url;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getSeries() {
        return series;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    public void setClarityList(List<ClarityItem> clarityList) {
        this.clarityList = clarityList;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCurrentPlay(int currentPlay) {
        this.currentPlay = currentPlay;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order starts with videoId and differs from the declaration order. The Parcel
     * constructor reads in exactly this order, so any change here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoName);
        dest.writeString(this.speaker);
        dest.writeString(this.videoUrl);
        // writeTypedList records the list size before the items, and a null list is written as -1,
        // so createTypedArrayList returns null for it rather than an empty list.
        dest.writeTypedList(this.clarityList);
        dest.writeString(this.coverUrl);
        dest.writeString(this.m3u8Url);
        dest.writeString(this.seriesId);
        dest.writeString(this.series);
        dest.writeInt(this.currentPlay);
        dest.writeString(this.abstractInfo);
        dest.writeString(this.subtitleUrl);
        dest.writeInt(this.moduleId);
    }

    public VideoSeriesItem() {
    }

    public VideoSeriesItem(Parcel in) {
        this.videoId = in.readString();
        this.videoName = in.readString();
        this.speaker = in.readString();
        this.videoUrl = in.readString();
        // Needs ClarityItem.CREATOR to rebuild each entry, and the result is a new ArrayList, not
        // the list object the sender held.
        this.clarityList = in.createTypedArrayList(ClarityItem.CREATOR);
        this.coverUrl = in.readString();
        this.m3u8Url = in.readString();
        this.seriesId = in.readString();
        this.series = in.readString();
        this.currentPlay = in.readInt();
        this.abstractInfo = in.readString();
        this.subtitleUrl = in.readString();
        this.moduleId = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild items from a Parcel, and newArray lets
     * it create typed arrays of them.
     */
    public static final Parcelable.Creator<VideoSeriesItem> CREATOR = new Parcelable.Creator<VideoSeriesItem>() {
        @Override
        public VideoSeriesItem createFromParcel(Parcel source) {
            return new VideoSeriesItem(source);
        }

        @Override
        public VideoSeriesItem[] newArray(int size) {
            return new VideoSeriesItem[size];
        }
    };
}
