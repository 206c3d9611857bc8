/*
 * Groups the ways a video can be fetched and carries them across a Parcel: an m3u8 stream URL, a
 * download URL and a list of ClarityItem quality options. AttachmentVideoPlayer reads the clarity
 * list to fill its settings dialog and treats a null list as empty.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoAddress implements Parcelable {

    //m3u8的播放地址
    private String m3u8Url;
    //下载地址
    private String downloadUrl;
    //清晰度数组
    private List<ClarityItem> carityList;

    public VideoAddress() {
        super();
    }

    /**
     * Returns null if no list was ever set, so callers check for null before iterating.
     */
    public List<ClarityItem> getCarityList() {
        return carityList;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }


    public String getM3u8Url() {
        return m3u8Url;
    }

    public void setCarityList(List<ClarityItem> carityList) {
        this.carityList = carityList;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setM3u8Url(String m3u8Url) {
        this.m3u8Url = m3u8Url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first, then the two strings, matching the read order in the Parcel
        // constructor. Because writeTypedList records a null list, createTypedArrayList returns
        // null on read, so a null list and an empty list stay distinct.
        dest.writeTypedList(this.carityList);
        dest.writeString(this.m3u8Url);
        dest.writeString(this.downloadUrl);
    }

    public VideoAddress(Parcel in) {
        this.carityList = in.createTypedArrayList(ClarityItem.CREATOR);
        this.m3u8Url = in.readString();
        this.downloadUrl = in.readString();
    }

    public static final Parcelable.Creator<VideoAddress> CREATOR = new Parcelable.Creator<VideoAddress>() {
        @Override
        public VideoAddress createFromParcel(Parcel source) {
            return new VideoAddress(source);
        }

        @Override
        public VideoAddress[] newArray(int size) {
            return new VideoAddress[size];
        }
    };
}
