/*
 * Parcelable holder for a video: title, series id, download flag, thumbnail URL, creator and
 * playback URL. Fields are written and read back in one fixed order, with candownload stored as an
 * int between the strings.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResVideo implements Parcelable {
    private String title; // 视频标题
    private String seriesid;
    private int candownload;
    private String imgUrl; // 视频缩略图
    private String creator; // 视频作者
    private String videoItemUrl; // 视频播放地址

    public ResVideo() {
        super();
    }

    /**
     * Must mirror writeToParcel exactly, including readInt for candownload in third place; a
     * mismatched order would misread every later field.
     */
    public ResVideo(Parcel in) {
        this.title = in.readString();
        this.seriesid = in.readString();
        this.candownload = in.readInt();
        this.imgUrl = in.readString();
        this.creator = in.readString();
        this.videoItemUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.seriesid);
        dest.writeInt(this.candownload);
        dest.writeString(this.imgUrl);
        dest.writeString(this.creator);
        dest.writeString(this.videoItemUrl);
    }

    /**
     * Recreates instances through the Parcel constructor, as Parcelable requires.
     */
    public static final Creator<ResVideo> CREATOR = new Creator<ResVideo>() {
        @Override
        public ResVideo createFromParcel(Parcel source) {
            return new ResVideo(source);
        }

        @Override
        public ResVideo[] newArray(int size) {
            return new ResVideo[size];
        }
    };

    public int getCandownload() {
        return candownload;
    }

    public String getCreator() {
        return creator;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoItemUrl() {
        return videoItemUrl;
    }

    public void setCandownload(int candownload) {
        this.candownload = candownload;
    }


    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setVideoItemUrl(String videoItemUrl) {
        this.videoItemUrl = videoItemUrl;
    }

}
