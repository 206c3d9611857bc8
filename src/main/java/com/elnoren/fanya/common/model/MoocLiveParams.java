/*
 * Groups stream, push-address, user and pull/replay link fields into one object and serializes
 * them into an Android Parcel. writeToParcel and the Parcel constructor share a fixed field order.
 * The two nested objects, PullLinks and ReplayUrl, are themselves Parcelable and are written and
 * rebuilt through their own CREATOR fields.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MoocLiveParams implements Parcelable {
    public static final Parcelable.Creator<MoocLiveParams> CREATOR = new Parcelable.Creator<MoocLiveParams>() {
        @Override
        public MoocLiveParams createFromParcel(Parcel source) {
            return new MoocLiveParams(source);
        }

        @Override
        public MoocLiveParams[] newArray(int size) {
            return new MoocLiveParams[size];
        }
    };
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private int puid;
    private String iconUrl;
    private String userName;
    private String ViewerName;
    private PullLinks pullUrl;
    private int type;
    private ReplayUrl downUrl;
    private int liveState;
    private int modeType;

    /**
     * Leaves all ints at 0 and all objects, including pullUrl and downUrl, null until setters run.
     */
    public MoocLiveParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getLiveState() {
        return liveState;
    }

    public int getModeType() {
        return modeType;
    }

    public int getPuid() {
        return puid;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getStreamName() {
        return streamName;
    }

    public int getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public String getViewerName() {
        return ViewerName;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public void setViewerName(String viewerName) {
        // No this prefix is needed, because Java names are case-sensitive and the parameter
        // viewerName differs from the field ViewerName in its first letter.
        ViewerName = viewerName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.streamName);
        dest.writeString(this.vdoid);
        dest.writeString(this.pushUrl);
        dest.writeInt(this.puid);
        dest.writeString(this.iconUrl);
        dest.writeString(this.userName);
        dest.writeString(this.ViewerName);
        // pullUrl may be null. writeParcelable then writes a null marker instead of a class name
        // and contents, and readParcelable returns null.
        dest.writeParcelable(this.pullUrl, flags);
        dest.writeInt(this.type);
        // downUrl follows type in the stream, so the reader must consume that int before this
        // Parcelable or both values shift.
        dest.writeParcelable(this.downUrl, flags);
        dest.writeInt(this.liveState);
        dest.writeInt(this.modeType);
    }

    public MoocLiveParams(Parcel in) {
        this.streamName = in.readString();
        this.vdoid = in.readString();
        this.pushUrl = in.readString();
        this.puid = in.readInt();
        this.iconUrl = in.readString();
        this.userName = in.readString();
        this.ViewerName = in.readString();
        // Each nested read passes its own class's loader so the platform can find that class's
        // CREATOR. The order here mirrors writeToParcel field for field.
        this.pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        this.type = in.readInt();
        this.downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        this.liveState = in.readInt();
        this.modeType = in.readInt();
    }
}
