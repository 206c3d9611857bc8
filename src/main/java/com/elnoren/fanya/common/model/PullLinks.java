/*
 * Holds three pull addresses for a stream, namely FLV, RTMP and an original one, and flattens them
 * into an Android Parcel as three strings in a fixed order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * MoocLiveParams nests this object in its own parcel with writeParcelable, so this layout is also
 * part of that object's format.
 */
public class PullLinks implements Parcelable {
    public static final Parcelable.Creator<PullLinks> CREATOR = new Parcelable.Creator<PullLinks>() {
        @Override
        public PullLinks createFromParcel(Parcel in) {
            return new PullLinks(in);
        }

        @Override
        public PullLinks[] newArray(int size) {
            return new PullLinks[size];
        }
    };
    private String flvPullUrl;
    private String rtmpPullUrl;
    private String originalPullUrl;

    public PullLinks() {
    }

    /**
     * Reads flv, then rtmp, then original, matching writeToParcel. Any of the three comes back
     * null if it was null when written.
     */
    public PullLinks(Parcel in) {
        this.flvPullUrl = in.readString();
        this.rtmpPullUrl = in.readString();
        this.originalPullUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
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
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flvPullUrl);
        dest.writeString(this.rtmpPullUrl);
        dest.writeString(this.originalPullUrl);
    }
}
