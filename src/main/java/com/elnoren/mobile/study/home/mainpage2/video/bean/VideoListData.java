/*
 * Holds one page of VideoItem results together with paging values, and carries them through
 * Parcel. The three scalar fields are written before the list, and the Parcel constructor reads
 * them in the same order.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoListData implements Parcelable {

    private List<VideoItem> list;
    private int lastPage; // 总页数
    private int pageSize; // 每页大小
    /**
     * Long cursor value for main page scrolling; stored and parcelled here without interpretation.
     */
    private long lastValue; // 主页滑动需要使用的字段

    public VideoListData() {
    }

    public VideoListData(Parcel in) {
        lastPage = in.readInt();
        pageSize = in.readInt();
        lastValue = in.readLong();
        // Each item is rebuilt through VideoItem.CREATOR, so every item's attVideoInfo is null
        // afterwards; a null list round-trips as null.
        list = in.createTypedArrayList(VideoItem.CREATOR);
    }

    public static final Creator<VideoListData> CREATOR = new Creator<VideoListData>() {
        @Override
        public VideoListData createFromParcel(Parcel in) {
            return new VideoListData(in);
        }

        @Override
        public VideoListData[] newArray(int size) {
            return new VideoListData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLastPage() {
        return lastPage;
    }

    public long getLastValue() {
        return lastValue;
    }

    public List<VideoItem> getList() {
        return list;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    public void setLastValue(long lastValue) {
        this.lastValue = lastValue;
    }

    public void setList(List<VideoItem> list) {
        this.list = list;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lastPage);
        dest.writeInt(pageSize);
        dest.writeLong(lastValue);
        // Must stay last to match the constructor, which reads the list after lastValue.
        dest.writeTypedList(list);
    }
}
