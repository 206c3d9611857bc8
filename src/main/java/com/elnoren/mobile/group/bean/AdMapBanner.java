/*
 * Describes one banner image: a cover image URL, the link opened on tap, and its height and width.
 * The fields travel through a Parcel as two strings followed by two ints. The Parcel constructor
 * reads them in that same order, so a new field has to be added to writeToParcel and the
 * constructor at the same position.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class AdMapBanner implements Parcelable {

    private String coverUrl;
    /**
     * 广告图片点击进入的链接
     */
    private String AppUrl;

    /**
     * 高度
     */
    private int height;
    /**
     * 宽度
     */
    private int width;

    /**
     * coverUrl is read before AppUrl. Both are strings, so swapping these two reads would exchange
     * the URLs without any error.
     */
    public AdMapBanner(Parcel in) {
        coverUrl = in.readString();
        AppUrl = in.readString();
        height = in.readInt();
        width = in.readInt();
    }

    public static final Creator<AdMapBanner> CREATOR = new Creator<AdMapBanner>() {
        @Override
        public AdMapBanner createFromParcel(Parcel in) {
            return new AdMapBanner(in);
        }

        @Override
        public AdMapBanner[] newArray(int size) {
            return new AdMapBanner[size];
        }
    };

    public String getAppUrl() {
        return AppUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setAppUrl(String appUrl) {
        AppUrl = appUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, so the output depends only on the four fields.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(coverUrl);
        dest.writeString(AppUrl);
        dest.writeInt(height);
        dest.writeInt(width);
    }
}
