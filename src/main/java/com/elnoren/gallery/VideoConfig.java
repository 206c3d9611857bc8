/*
 * Parcelable video settings. create sets whether size limiting applies, and the maximum size in
 * bytes can be changed through a chained setter.
 */
package com.elnoren.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频配置
 */
public class VideoConfig implements Parcelable {
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes; the L suffix makes the last multiplication a long
     * one.
     */
    public static final long DEFAULT_LIMIT_SIZE = 200*1024*1024L;
    public boolean supportLimitSize; //是否限制大小
    public long maxLimitSize = DEFAULT_LIMIT_SIZE;  //最大限制大小,默认200M

    public VideoConfig setMaxLimitSize(long maxLimitSize) {
        this.maxLimitSize = maxLimitSize;
        return this;
    }
    private VideoConfig(){

    }

    /**
     * AlbumSelector calls create(true) when no config is supplied.
     */
    public static VideoConfig create(boolean supportLimitSize){
        VideoConfig videoConfig = new VideoConfig();
        videoConfig.supportLimitSize = supportLimitSize;
        return videoConfig;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag byte is written before the long limit, and the Parcel constructor reads them
        // back in that order.
        dest.writeByte(this.supportLimitSize ? (byte) 1 : (byte) 0);
        dest.writeLong(this.maxLimitSize);
    }

    public VideoConfig(Parcel in) {
        this.supportLimitSize = in.readByte() != 0;
        this.maxLimitSize = in.readLong();
    }

    public static final Creator<VideoConfig> CREATOR = new Creator<VideoConfig>() {
        @Override
        public VideoConfig createFromParcel(Parcel source) {
            return new VideoConfig(source);
        }

        @Override
        public VideoConfig[] newArray(int size) {
            return new VideoConfig[size];
        }
    };
}
