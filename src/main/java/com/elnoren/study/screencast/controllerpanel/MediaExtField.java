/*
 * Parcelable pair of a URL and a duration, held both as a long and as a display string. The two
 * duration forms are set separately, and nothing here keeps them in step.
 */
package com.elnoren.study.screencast.controllerpanel;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaExtField implements Parcelable {

    private String url , durationStr;
    private long duration;

    @Override
    public int describeContents() {
        return 0;
    }

    public long getDuration() {
        return duration;
    }

    public String getDurationStr() {
        return durationStr;
    }

    public String getUrl() {
        return url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDurationStr(String durationStr) {
        this.durationStr = durationStr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is url, duration, durationStr, which differs from the field declaration
        // order; the Parcel constructor reads in this same order.
        dest.writeString(url);
        dest.writeLong(duration);
        dest.writeString(durationStr);
    }

    /**
     * Leaves url and durationStr null and duration 0 until the setters are called.
     */
    public MediaExtField() {
        super();
    }

    public MediaExtField(Parcel in){
        super();
        this.url = in.readString();
        this.duration = in.readLong();
        this.durationStr = in.readString();
    }
    /**
     * The platform uses this to turn a parcelled MediaExtField back into an object.
     */
    public static final Creator<MediaExtField> CREATOR = new Creator<MediaExtField>() {
        @Override
        public MediaExtField createFromParcel(Parcel in) {
            return new MediaExtField(in);
        }

        @Override
        public MediaExtField[] newArray(int size) {
            return new MediaExtField[size];
        }
    };
}
