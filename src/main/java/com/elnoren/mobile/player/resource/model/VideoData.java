/*
 * Carries one parsed video-detail response: the server result code, the series info and its
 * episode items. It is Parcelable, so it can be passed between Android components.
 */
package com.elnoren.mobile.player.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.player.web.model.VideoSeriesInfo;
import com.elnoren.mobile.player.web.model.VideoSeriesItem;

import java.util.List;

public class VideoData implements Parcelable {

    private int result;
    private VideoSeriesInfo video;
    private List<VideoSeriesItem> itemList;

    public VideoData() {
    }

    public List<VideoSeriesItem> getItemList() {
        return itemList;
    }

    public int getResult() {
        return result;
    }

    public VideoSeriesInfo getVideo() {
        return video;
    }

    public void setItemList(List<VideoSeriesItem> itemList) {
        this.itemList = itemList;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setVideo(VideoSeriesInfo video) {
        this.video = video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is result, video, item list, and the Parcel constructor must read them
        // in that same order or the fields will shift.
        dest.writeInt(this.result);
        dest.writeParcelable(this.video, flags);
        dest.writeTypedList(itemList);
    }

    public VideoData(Parcel in) {
        this.result = in.readInt();
        // The series info is read with its own class loader, and the item list is rebuilt through
        // the items' CREATOR. A list written as null reads back as null.
        this.video = in.readParcelable(VideoSeriesInfo.class.getClassLoader());
        this.itemList = in.createTypedArrayList(VideoSeriesItem.CREATOR);
    }

    /**
     * The framework uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            return new VideoData(source);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
