package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file uploaded to the cloud disk as the upload reply describes it: the html that embeds it.
 * The uploader sets size from the local file, and duration for audio and video.
 */
public class ThirdCloudData implements Parcelable {
    private String html;
    private long size;
    private long duration;

    public ThirdCloudData() {
    }

    protected ThirdCloudData(Parcel in) {
        html = in.readString();
        size = in.readLong();
        duration = in.readLong();
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    public static final Creator<ThirdCloudData> CREATOR = new Creator<ThirdCloudData>() {
        @Override
        public ThirdCloudData createFromParcel(Parcel in) {
            return new ThirdCloudData(in);
        }

        @Override
        public ThirdCloudData[] newArray(int size) {
            return new ThirdCloudData[size];
        }
    };
}
