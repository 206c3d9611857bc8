/*
 * Holds one danmaku record as received from the list request and lets it travel between Android
 * components as a Parcelable; loadDanmu treats timeline as seconds and multiplies it by 1000 into
 * milliseconds.
 */
package com.elnoren.mobile.player.course.danmu;

import android.os.Parcel;
import android.os.Parcelable;

public class DanmuData implements android.os.Parcelable {

    private String createUserId;
    private long timeline;
    private String id;
    private String content;

    public String getContent() {
        return content;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getId() {
        return id;
    }

    public long getTimeline() {
        return timeline;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimeline(long timeline) {
        this.timeline = timeline;
    }

    public int describeContents() {
        return 0;
    }


    public DanmuData() {
    }

    /**
     * Parcelable requires this static CREATOR so the framework can rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<DanmuData> CREATOR = new Parcelable.Creator<DanmuData>() {

        @Override
        public DanmuData createFromParcel(Parcel source) {
            return new DanmuData(source);
        }

        @Override
        public DanmuData[] newArray(int size) {
            return new DanmuData[size];
        }
    };

    /**
     * Field order here must match the Parcel constructor exactly: createUserId, timeline, id,
     * content; reordering only one side mixes values up.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createUserId);
        dest.writeLong(timeline);
        dest.writeString(id);
        dest.writeString(content);
    }

    public DanmuData(Parcel source) {
        createUserId = source.readString();
        timeline = source.readLong();
        id = source.readString();
        content = source.readString();
    }
}
