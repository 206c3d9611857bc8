/*
 * Carries the details of a live attachment: stream and push/pull addresses, owner and viewer
 * names, replay links and several integer flags. Attachment fills it with Gson from the JSON
 * "description" object, so fields match JSON keys by their exact names. It travels between
 * components as a Parcelable that nests PullLinks and ReplayUrl. writeToParcel and the Parcel
 * constructor list the sixteen fields in one fixed order, so a field added to one must be added at
 * the same place in the other.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveParams implements Parcelable {
    private String streamName;
    private String vdoid;
    private String pushUrl;
    private int puid;
    private String iconUrl;
    private String userName;
    /* 观看者名字 */
    private String ViewerName;
    /**
     * A nested object, so the JSON "pullUrl" value must be an object with the PullLinks field
     * names; a plain string makes the Gson conversion in Attachment fail.
     */
    private PullLinks pullUrl;
    private int type;
    /**
     * Filled from a JSON "downUrl" object carrying ReplayUrl's mp4 and m3u8 fields.
     */
    private ReplayUrl downUrl;
    private int modeType;
    private int ifReview;
    private int ifRemind;
    private int chatRoomId;
    private String pageNum;
    private String thumb;

    public int getChatRoomId() {
        return chatRoomId;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIfRemind() {
        return ifRemind;
    }

    public int getIfReview() {
        return ifReview;
    }

    public int getModeType() {
        return modeType;
    }

    public String getPageNum() {
        return pageNum;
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

    public String getThumb() {
        return thumb;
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

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIfRemind(int ifRemind) {
        this.ifRemind = ifRemind;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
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

    public void setThumb(String thumb) {
        this.thumb = thumb;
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
        ViewerName = viewerName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; writeString stores null and readString returns it, so unset fields
        // stay unset after the round trip.
        dest.writeString(streamName);
        dest.writeString(vdoid);
        dest.writeString(pushUrl);
        dest.writeInt(puid);
        dest.writeString(iconUrl);
        dest.writeString(userName);
        dest.writeString(ViewerName);
        // Nested Parcelables are written together with their class name, which is why the
        // constructor gives readParcelable each class's loader.
        dest.writeParcelable(pullUrl, flags);
        dest.writeInt(type);
        dest.writeParcelable(downUrl,flags);
        dest.writeInt(modeType);
        dest.writeInt(ifReview);
        dest.writeInt(ifRemind);
        dest.writeInt(chatRoomId);
        dest.writeString(pageNum);
        dest.writeString(thumb);
    }

    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        @Override
        public LiveParams createFromParcel(Parcel in) {
            return new LiveParams(in);
        }

        @Override
        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };

    /**
     * The no-argument constructor lets Gson build an empty instance before it assigns fields.
     */
    public LiveParams() {

    }

    /**
     * Reads in exactly the writeToParcel order; a single step out of place would shift every later
     * value into the wrong field.
     */
    public LiveParams(Parcel in) {
        streamName = in.readString();
        vdoid = in.readString();
        pushUrl = in.readString();
        puid = in.readInt();
        iconUrl = in.readString();
        userName = in.readString();
        ViewerName = in.readString();
        pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        type = in.readInt();
        downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        modeType = in.readInt();
        ifReview = in.readInt();
        ifRemind = in.readInt();
        chatRoomId = in.readInt();
        pageNum = in.readString();
        thumb = in.readString();
    }
}
