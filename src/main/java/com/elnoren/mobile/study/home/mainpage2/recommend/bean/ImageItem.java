/*
 * One tile in a recommendation's media strip, holding either a plain image url or a video. For a
 * video, the url is the cover and the attachment is kept with it. New items come from the two
 * factories or from a Parcel. writeToParcel writes url, attachment and the video flag in a fixed
 * order, and the Parcel constructor must read them back in that same order.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

public class ImageItem implements Parcelable {
    /**
     * url:非视频 视频封面
     */
    private String url;

    /**
     * 视频附件
     */
    private Attachment attachment;

    /**
     * 是否为视频
     */
    private boolean isVideo;

    /**
     * Private, so callers use newImage or newVideo; newImage leaves attachment null and isVideo
     * false.
     */
    private ImageItem() {
    }

    public static ImageItem newImage(String url) {
        ImageItem item = new ImageItem();
        item.url = url;
        return item;
    }

    public static ImageItem newVideo(String url, Attachment attachment) {
        ImageItem item = new ImageItem();
        item.url = url;
        item.attachment = attachment;
        item.isVideo = true;
        return item;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeParcelable(this.attachment, flags);
        // The flag goes out as one byte, 1 or 0, and any non-zero byte is read back as true.
        dest.writeByte(this.isVideo ? (byte) 1 : (byte) 0);
    }

    public ImageItem(Parcel in) {
        this.url = in.readString();
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.isVideo = in.readByte() != 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
