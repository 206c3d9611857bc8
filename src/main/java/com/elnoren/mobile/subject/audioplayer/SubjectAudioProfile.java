/*
 * Describes one audio item as eight strings: id, title, logo URL, local path, media path, info
 * URL, duration and source URL. It moves through a Parcel as those eight strings in one fixed
 * order. AudioList carries lists of it by writing each element with writeToParcel and rebuilding
 * each one through CREATOR.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题音频实体
 */
public class SubjectAudioProfile implements Parcelable {
    private String mediaId;
    private String mediaTitle;
    private String mediaLogoURL;
    private String mediaLocalPath;
    private String mediaPath;
    private String mediaInfoUrl;
    private String duration;
    private String sourceUrl;

    public static final Creator<SubjectAudioProfile> CREATOR = new Creator<SubjectAudioProfile>() {
        @Override
        public SubjectAudioProfile createFromParcel(Parcel in) {
            return new SubjectAudioProfile(in);
        }

        @Override
        public SubjectAudioProfile[] newArray(int size) {
            return new SubjectAudioProfile[size];
        }
    };

    /**
     * This is the only constructor the class declares, so new instances come from a Parcel, such
     * as through CREATOR. It reads the eight strings in the order writeToParcel wrote them;
     * swapping two lines would silently swap those fields.
     */
    public SubjectAudioProfile(Parcel in) {
        mediaId = in.readString();
        mediaTitle = in.readString();
        mediaLogoURL = in.readString();
        mediaLocalPath = in.readString();
        mediaPath = in.readString();
        mediaInfoUrl = in.readString();
        // The duration is carried as text, not as a number, so any parsing is left to whoever
        // calls getDuration.
        duration = in.readString();
        sourceUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getDuration() {
        return duration;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaInfoUrl() {
        return mediaInfoUrl;
    }

    public String getMediaLocalPath() {
        return mediaLocalPath;
    }

    public String getMediaLogoURL() {
        return mediaLogoURL;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaInfoUrl(String mediaInfoUrl) {
        this.mediaInfoUrl = mediaInfoUrl;
    }

    public void setMediaLocalPath(String mediaLocalPath) {
        this.mediaLocalPath = mediaLocalPath;
    }

    public void setMediaLogoURL(String mediaLogoURL) {
        this.mediaLogoURL = mediaLogoURL;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(mediaTitle);
        dest.writeString(mediaLogoURL);
        dest.writeString(mediaLocalPath);
        dest.writeString(mediaPath);
        dest.writeString(mediaInfoUrl);
        dest.writeString(duration);
        dest.writeString(sourceUrl);
    }
}
