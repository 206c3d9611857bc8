/*
 * Bundles the values a voice live screen starts with: ids, push and play URLs, stream name,
 * status, an audio live type and a flag for unfinished classroom lives. It moves them through a
 * Parcel, and VoiceActivity reads it from the "voiceParams" intent extra. funConfig is kept as raw
 * JSON text and becomes a FunConfig object only when getFunConfigs parses it. FunConfig is
 * Parcelable itself, but it never enters the outer Parcel; only the string travels.
 */
package com.elnoren.mobile.live.voicelive;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

public class VoiceParams implements Parcelable {
    /**
     * Raw JSON text for the nested FunConfig; only this string is written into the Parcel, and
     * getFunConfigs parses it on demand.
     */
    private String funConfig;
    private String puid;
    private String liveId;
    private String pushUrl;
    private String status;
    private String streamName;
    private String vdoid;
    private String mp4Url;
    /**
     * Starts at 0, which matches none of the VOICE_*_TYPE constants, until it is set or read from
     * a Parcel.
     */
    private int audioLiveType;
    private String playUrl;
    private int hasUnfinishedClassroomLive;

    /**
     * Typed form of the funConfig JSON, filled by Gson. With default Gson settings, the JSON keys
     * must match funTag, iclassuid, courseId, classId and synClassroomId. VoiceActivity uses
     * iclassuid to clear and sync logs.
     */
    public static class FunConfig implements Parcelable {
        private int funTag;
        private String iclassuid;
        private String courseId;
        private String classId;
        private String synClassroomId;

        public String getClassId() {
            return classId;
        }

        public String getCourseId() {
            return courseId;

        }

        public int getFunTag() {
            return funTag;
        }

        public String getIclassuid() {
            return iclassuid;
        }

        public String getSynClassroomId() {
            return synClassroomId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public void setCourseId(String courseId) {
            this.courseId = courseId;
        }

        public void setFunTag(int funTag) {
            this.funTag = funTag;
        }

        public void setIclassuid(String iclassuid) {
            this.iclassuid = iclassuid;
        }

        public void setSynClassroomId(String synClassroomId) {
            this.synClassroomId = synClassroomId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * One int then four strings; the FunConfig Parcel constructor reads them in the same
         * order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(this.funTag);
            parcel.writeString(this.iclassuid);
            parcel.writeString(this.courseId);
            parcel.writeString(this.classId);
            parcel.writeString(this.synClassroomId);
        }

        public FunConfig() {
        }

        public FunConfig(Parcel in) {
            this.funTag = in.readInt();
            this.iclassuid = in.readString();
            this.courseId = in.readString();
            this.classId = in.readString();
            this.synClassroomId = in.readString();
        }

        public static final Creator<FunConfig> CREATOR = new Creator<FunConfig>() {
            @Override
            public FunConfig createFromParcel(Parcel source) {
                return new FunConfig(source);
            }

            @Override
            public FunConfig[] newArray(int size) {
                return new FunConfig[size];
            }
        };
    }

    /**
     * Values for audioLiveType; they equal the constants of the same names in ControlConfig.
     */
    public static final int VOICE_STREAM_TYPE = 1;
    public static final int VOICE_PLAY_TYPE = 2;
    public static final int VOICE_REPLAY_TYPE = 3;

    /**
     * Status values are strings, so compare them with equals rather than ==.
     */
    public static final String START_VOICE_LIVE = "1";
    public static final String STOP_VOICE_LIVE = "0";

    public int getHasUnfinishedClassroomLive() {
        return hasUnfinishedClassroomLive;
    }

    public String getFunConfig() {
        return funConfig;
    }

    /**
     * Parses funConfig with Gson on each call and returns a new object every time, so changes to a
     * returned FunConfig are not written back. VoiceActivity calls it once to check and again to
     * read, parsing twice. It returns null when StringUtils3 reports the text empty, and text that
     * is not valid JSON makes Gson throw.
     */
    public FunConfig getFunConfigs() {
        if (StringUtils3.isEmpty(funConfig)) return null;
        return GsonHolder.gson().fromJson(funConfig, FunConfig.class);
    }

    public String getPuid() {
        return puid;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getStatus() {
        return status;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getMp4Url() {
        return mp4Url;
    }

    public int getAudioLiveType() {
        return audioLiveType;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setHasUnfinishedClassroomLive(int hasUnfinishedClassroomLive) {
        this.hasUnfinishedClassroomLive = hasUnfinishedClassroomLive;
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public void setMp4Url(String mp4Url) {
        this.mp4Url = mp4Url;
    }

    public void setAudioLiveType(int audioLiveType) {
        this.audioLiveType = audioLiveType;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Eleven values in a fixed order, nine strings and two ints; the Parcel constructor reads them
     * in the same order, so an added field must go into both at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.funConfig);
        parcel.writeString(this.puid);
        parcel.writeString(this.liveId);
        parcel.writeString(this.pushUrl);
        parcel.writeString(this.status);
        parcel.writeString(this.streamName);
        parcel.writeString(this.vdoid);
        parcel.writeString(this.mp4Url);
        parcel.writeInt(this.audioLiveType);
        parcel.writeString(this.playUrl);
        parcel.writeInt(this.hasUnfinishedClassroomLive);
    }

    public VoiceParams() {
    }

    /**
     * Mirrors writeToParcel; the two ints are the ninth and eleventh values, so a shifted read
     * would put string data into them.
     */
    public VoiceParams(Parcel in) {
        this.funConfig = in.readString();
        this.puid = in.readString();
        this.liveId = in.readString();
        this.pushUrl = in.readString();
        this.status = in.readString();
        this.streamName = in.readString();
        this.vdoid = in.readString();
        this.mp4Url = in.readString();
        this.audioLiveType = in.readInt();
        this.playUrl = in.readString();
        this.hasUnfinishedClassroomLive = in.readInt();
    }

    public static final Creator<VoiceParams> CREATOR = new Creator<VoiceParams>() {
        @Override
        public VoiceParams createFromParcel(Parcel source) {
            return new VoiceParams(source);
        }

        @Override
        public VoiceParams[] newArray(int size) {
            return new VoiceParams[size];
        }
    };
}
