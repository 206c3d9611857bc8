/*
 * Holds 26 string values describing a live session (anchor, room, stream URLs, course and chapter
 * ids, times and state) and carries them between components as an Android Parcelable. The fields
 * have no setters, and apart from the Parcel constructor nothing in the class assigns them, so a
 * default-constructed instance returns null from each field getter. writeToParcel and the Parcel
 * constructor handle the fields in one shared order, and CREATOR routes unparceling to that
 * constructor. getTag combines the course and chapter ids into a single key.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

public class Rk46LiveParams implements Parcelable {
    private String anchor_desc;
    private String anchor_name;
    private String anchor_pwd;
    private String anchor_url;
    private String chapterId;
    private String courseId;
    private String created;
    private String duration;
    private String is_open;
    private String live_source;
    private String m3u8_record_url;
    private String offlineUrl;
    private String playback_url;
    private String poster_url;
    private String pull_hls;
    private String pull_rtmp;
    private String recordfile_url;
    private String room_type;
    private String roomid;
    private String start_time;
    private String state;
    private String stop_time;
    private String sub_roomid;
    private String thema_url;
    private String topic;
    private String viewer_url;

    /**
     * Android looks up this static CREATOR field by name when unparceling. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<Rk46LiveParams> CREATOR = new Creator<Rk46LiveParams>() {
        @Override
        public Rk46LiveParams createFromParcel(Parcel source) {
            return new Rk46LiveParams(source);
        }

        @Override
        public Rk46LiveParams[] newArray(int size) {
            return new Rk46LiveParams[size];
        }
    };

    /**
     * Leaves every field null, and the class offers no way to fill them afterwards.
     */
    public Rk46LiveParams() {
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAnchor_desc() {
        return this.anchor_desc;
    }

    public String getAnchor_name() {
        return this.anchor_name;
    }

    public String getAnchor_pwd() {
        return this.anchor_pwd;
    }

    public String getAnchor_url() {
        return this.anchor_url;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getCreated() {
        return this.created;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getIs_open() {
        return this.is_open;
    }

    public String getLive_source() {
        return this.live_source;
    }

    public String getM3u8_record_url() {
        return this.m3u8_record_url;
    }

    public String getOfflineUrl() {
        return this.offlineUrl;
    }

    public String getPlayback_url() {
        return this.playback_url;
    }

    public String getPoster_url() {
        return this.poster_url;
    }

    public String getPull_hls() {
        return this.pull_hls;
    }

    public String getPull_rtmp() {
        return this.pull_rtmp;
    }

    public String getRecordfile_url() {
        return this.recordfile_url;
    }

    public String getRoom_type() {
        return this.room_type;
    }

    public String getRoomid() {
        return this.roomid;
    }

    public String getStart_time() {
        return this.start_time;
    }

    public String getState() {
        return this.state;
    }

    public String getStop_time() {
        return this.stop_time;
    }

    public String getSub_roomid() {
        return this.sub_roomid;
    }

    /**
     * Joins the two ids with an underscore: courseId "12" and chapterId "7" give "12_7". Java
     * string concatenation writes a null id as the text null, so a default instance gives
     * "null_null". Rk46LocalParams.getTag builds the same format.
     */
    public String getTag() {
        return this.courseId + "_" + this.chapterId;
    }

    public String getThema_url() {
        return this.thema_url;
    }

    public String getTopic() {
        return this.topic;
    }

    public String getViewer_url() {
        return this.viewer_url;
    }

    /**
     * Writes the fields in a fixed order that differs from the declaration order. The Parcel
     * constructor must read them back in exactly this order, because a Parcel stores values by
     * position, not by name. Adding, removing or reordering a field means changing both methods
     * together; otherwise every later field is read into the wrong variable. Null strings are
     * written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thema_url);
        dest.writeString(this.stop_time);
        dest.writeString(this.anchor_name);
        dest.writeString(this.is_open);
        dest.writeString(this.created);
        dest.writeString(this.anchor_pwd);
        dest.writeString(this.poster_url);
        dest.writeString(this.pull_rtmp);
        dest.writeString(this.roomid);
        dest.writeString(this.duration);
        dest.writeString(this.anchor_url);
        dest.writeString(this.start_time);
        dest.writeString(this.recordfile_url);
        dest.writeString(this.live_source);
        dest.writeString(this.pull_hls);
        dest.writeString(this.sub_roomid);
        dest.writeString(this.anchor_desc);
        dest.writeString(this.viewer_url);
        dest.writeString(this.topic);
        dest.writeString(this.state);
        dest.writeString(this.playback_url);
        dest.writeString(this.m3u8_record_url);
        dest.writeString(this.room_type);
        dest.writeString(this.courseId);
        dest.writeString(this.chapterId);
        dest.writeString(this.offlineUrl);
    }

    /**
     * Mirrors writeToParcel with one read per field, in the same order: thema_url is the first
     * string written and the first read. A parcel with a different layout would shift every value
     * after the first difference.
     */
    public Rk46LiveParams(Parcel in) {
        this.thema_url = in.readString();
        this.stop_time = in.readString();
        this.anchor_name = in.readString();
        this.is_open = in.readString();
        this.created = in.readString();
        this.anchor_pwd = in.readString();
        this.poster_url = in.readString();
        this.pull_rtmp = in.readString();
        this.roomid = in.readString();
        this.duration = in.readString();
        this.anchor_url = in.readString();
        this.start_time = in.readString();
        this.recordfile_url = in.readString();
        this.live_source = in.readString();
        this.pull_hls = in.readString();
        this.sub_roomid = in.readString();
        this.anchor_desc = in.readString();
        this.viewer_url = in.readString();
        this.topic = in.readString();
        this.state = in.readString();
        this.playback_url = in.readString();
        this.m3u8_record_url = in.readString();
        this.room_type = in.readString();
        this.courseId = in.readString();
        this.chapterId = in.readString();
        this.offlineUrl = in.readString();
    }
}
