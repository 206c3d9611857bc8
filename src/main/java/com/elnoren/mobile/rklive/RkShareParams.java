/*
 * Holds the four share strings and moves them through a Parcel; no setters are declared, and the
 * no-argument constructor leaves all four null.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an RK live is shared with: the title, the text under it, the cover picture and the page
 * the share opens.
 */
public class RkShareParams implements Parcelable {
    private String title;
    private String content;
    private String cover;
    private String webUrl;

    public static final Creator<RkShareParams> CREATOR = new Creator<RkShareParams>() {
        @Override
        public RkShareParams createFromParcel(Parcel source) {
            return new RkShareParams(source);
        }

        @Override
        public RkShareParams[] newArray(int size) {
            return new RkShareParams[size];
        }
    };

    public RkShareParams() {
    }

    /**
     * Reads title, content, cover and webUrl in the order writeToParcel writes them. The two
     * methods must change together, because a Parcel has no field names and a mismatch shifts
     * every later string.
     */
    protected RkShareParams(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.cover = in.readString();
        this.webUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.cover);
        dest.writeString(this.webUrl);
    }

    public String getTitle() {
        return this.title;
    }

    public String getContent() {
        return this.content;
    }

    public String getCover() {
        return this.cover;
    }

    public String getWebUrl() {
        return this.webUrl;
    }
}
