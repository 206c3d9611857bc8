/*
 * Holds the three pull addresses of a live stream (FLV, RTMP and the original feed) and is nested
 * in LiveParams as pullUrl. Gson fills it by field name, and it crosses components as a
 * Parcelable. writeToParcel and the Parcel constructor both use the order flv, rtmp, original, so
 * a field added to one must go at the same place in the other.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PullLinks implements Parcelable {
    private String flvPullUrl;
    private String rtmpPullUrl;
    private String originalPullUrl;

    public PullLinks() {
    }

    public String getFlvPullUrl() {
        return flvPullUrl;
    }

    public String getOriginalPullUrl() {
        return originalPullUrl;
    }

    public String getRtmpPullUrl() {
        return rtmpPullUrl;
    }

    public void setFlvPullUrl(String flvPullUrl) {
        this.flvPullUrl = flvPullUrl;
    }

    public void setOriginalPullUrl(String originalPullUrl) {
        this.originalPullUrl = originalPullUrl;
    }

    public void setRtmpPullUrl(String rtmpPullUrl) {
        this.rtmpPullUrl = rtmpPullUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flvPullUrl);
        dest.writeString(rtmpPullUrl);
        dest.writeString(originalPullUrl);
    }

    public static final Creator<PullLinks> CREATOR = new Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel in) {
            return new PullLinks(in);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };

    /**
     * Any of the three strings may have been written as null, and it is read back as null.
     */
    public PullLinks(Parcel in) {
        flvPullUrl = in.readString();
        rtmpPullUrl = in.readString();
        originalPullUrl = in.readString();
    }
}
