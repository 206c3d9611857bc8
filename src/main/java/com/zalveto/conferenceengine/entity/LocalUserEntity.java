/*
 * Holds the local participant's session data: credentials, server endpoints, camera and speaker
 * choice, room start and end times, and four publish and subscribe flags. The flags start true,
 * the opposite of ConfUserEntity's false defaults for other members. clearData wipes identity,
 * endpoints and times, then calls resetData to restore the flags. cameraId and speakerMode survive
 * both calls, so device choices outlast the cleared data. toString leaves out password, endpoints
 * and times.
 */
package com.zalveto.conferenceengine.entity;

import com.zalveto.conferenceengine.constants.RKConfConstants;

public class LocalUserEntity {
    private static final String TAG = "LocalUserEntity";
    private String userName = null;
    private String userId = null;
    private String password = null;
    /**
     * Unlike password, this value is included in toString.
     */
    private String ss = null;
    /**
     * URL and port are both kept as strings; nothing here validates or joins them.
     */
    private String lpsUrl;
    private String lpsPort;
    private String rtcEngineUrl;
    /**
     * Neither clearData nor resetData touches camera or speaker, so these keep their last value.
     */
    private RKConfConstants.CameraDevice cameraId = RKConfConstants.CameraDevice.FRONT;
    private RKConfConstants.AudioSpeakModel speakerMode = RKConfConstants.AudioSpeakModel.SPEAKER;
    /**
     * 0 is both the initial and the cleared value for each room time.
     */
    private long roomStartTime = 0;
    private long roomEndTime = 0;
    /**
     * Each flag reads as enabled unless a setter turns it off.
     */
    private boolean enablePublishAudio = true;
    private boolean enablePublishVideo = true;
    private boolean enableSubscriberAudio = true;
    private boolean enableSubscriberVideo = true;

    public LocalUserEntity() {
    }

    /**
     * Nulls every string field and zeros both times, then restores the flags through resetData.
     */
    public void clearData() {
        ss = null;
        userId = null;
        userName = null;
        password = null;
        lpsUrl = null;
        lpsPort = null;
        rtcEngineUrl = null;
        roomStartTime = 0;
        roomEndTime = 0;
        // Calling resetData last brings the flags back to true even when a caller switched them
        // off earlier.
        resetData();

    }

    public RKConfConstants.CameraDevice getCameraId() {
        return cameraId;
    }

    public String getLpsPort() {
        return lpsPort;
    }

    public String getLpsUrl() {
        return lpsUrl;
    }

    public String getPassword() {
        return password;
    }

    public long getRoomEndTime() {
        return roomEndTime;
    }

    public long getRoomStartTime() {
        return roomStartTime;
    }

    public String getRtcEngineUrl() {
        return rtcEngineUrl;
    }

    public RKConfConstants.AudioSpeakModel getSpeakerMode() {
        return speakerMode;
    }

    public String getSs() {
        return ss;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isEnablePublishAudio() {
        return enablePublishAudio;
    }

    public boolean isEnablePublishVideo() {
        return enablePublishVideo;
    }

    public boolean isEnableSubscriberAudio() {
        return enableSubscriberAudio;
    }

    public boolean isEnableSubscriberVideo() {
        return enableSubscriberVideo;
    }

    /**
     * Despite the is prefix it returns the same enum as getSpeakerMode, not a boolean.
     */
    public RKConfConstants.AudioSpeakModel isSpeakerMode() {
        return speakerMode;
    }

    /**
     * Restores only the four flags and leaves identity, endpoints and device choices unchanged, so
     * it can be called without clearData.
     */
    public void resetData() {
        enablePublishAudio = true;
        enablePublishVideo = true;
        enableSubscriberAudio = true;
        enableSubscriberVideo = true;
    }

    public void setCameraId(RKConfConstants.CameraDevice cameraId) {
        this.cameraId = cameraId;
    }

    public void setEnablePublishAudio(boolean enablePublishAudio) {
        this.enablePublishAudio = enablePublishAudio;
    }

    public void setEnablePublishVideo(boolean enablePublishVideo) {
        this.enablePublishVideo = enablePublishVideo;
    }

    public void setEnableSubscriberAudio(boolean enableSubscriberAudio) {
        this.enableSubscriberAudio = enableSubscriberAudio;
    }

    public void setEnableSubscriberVideo(boolean enableSubscriberVideo) {
        this.enableSubscriberVideo = enableSubscriberVideo;
    }

    public void setLpsPort(String lpsPort) {
        this.lpsPort = lpsPort;
    }

    public void setLpsUrl(String lpsUrl) {
        this.lpsUrl = lpsUrl;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoomEndTime(long roomEndTime) {
        this.roomEndTime = roomEndTime;
    }

    public void setRoomStartTime(long roomStartTime) {
        this.roomStartTime = roomStartTime;
    }

    public void setRtcEngineUrl(String rtcEngineUrl) {
        this.rtcEngineUrl = rtcEngineUrl;
    }

    public void setSpeakerMode(RKConfConstants.AudioSpeakModel speakerMode) {
        this.speakerMode = speakerMode;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Omits password, lpsUrl, lpsPort, rtcEngineUrl and both room times.
        StringBuffer info = new StringBuffer();
        info.append(TAG);
        info.append("{");
        info.append("userName=");
        info.append(userName);
        info.append(", userId=");
        info.append(userId);
        info.append(", ss=");
        info.append(ss);
        info.append(", cameraId=");
        info.append(cameraId);
        info.append(", speakerMode=");
        info.append(speakerMode);
        info.append(", enablePublishAudio=");
        info.append(enablePublishAudio);
        info.append(", enablePublishVideo=");
        info.append(enablePublishVideo);
        info.append(", enableSubscriberAudio=");
        info.append(enableSubscriberAudio);
        info.append(", enableSubscriberVideo=");
        info.append(enableSubscriberVideo);
        info.append("}");
        return info.toString();
    }
}
