/*
 * Holds one meeting participant's identity and media state as a mutable bean: user state, audio,
 * video and share states, separate publish and subscribe flags, operating system, and join and
 * leave times. The media states start as MUTE or CLOSE and every flag starts false, so a new
 * member counts as sending and receiving nothing until setters change it. MeetingInfoEntity keys
 * these objects by getUserId, so the id has to be set before the member is added. Nothing is
 * synchronized.
 */
package com.zalveto.conferenceengine.entity;

import com.zalveto.conferenceengine.constants.RKConfConstants;

public class ConfUserEntity {
    private static final String TAG = "ConfUserEntity";
    private String userName;
    private String userId;
    /**
     * Stays null until setUserStatus is called; unlike the media states it has no default.
     */
    private RKConfConstants.UserState userStatus;
    /**
     * Same default as MeetingInfoEntity's meeting-wide audio state, so a new member and a cleared
     * meeting agree.
     */
    private RKConfConstants.AudioState audioStatus = RKConfConstants.AudioState.MUTE;//未订阅状态
    private RKConfConstants.VideoState videoStatus = RKConfConstants.VideoState.CLOSE;// 未订阅状态
    private RKConfConstants.ShareState shareStatus = RKConfConstants.ShareState.CLOSE;// 未订阅状态

    /**
     * Publish flags are independent of the state fields above; setting one does not change the
     * matching state, and all four start false.
     */
    private boolean enablePublishAudio = false;
    private boolean enablePublishVideo = false;
    private boolean enablePublishShare = false;
    private boolean enablePublishShareAudio = false;

    /**
     * Subscribe flags pair one for one with the publish flags and also start false.
     */
    private boolean enableSubscriberAudio = false;
    private boolean enableSubscriberVideo = false;
    private boolean enableSubscriberShare = false;
    private boolean enableSubscriberShareAudio = false;
    /**
     * Null until set; either setOs overload assigns it.
     */
    private RKConfConstants.OsType os;
    /**
     * Join and leave times are stored as strings, with no parsing or format check.
     */
    private String joinTime;
    private String leaveTime;

    /**
     * Leaves userId and userName null, so call setUserId before passing the object to
     * MeetingInfoEntity.addMember.
     */
    public ConfUserEntity() {
    }

    /**
     * Parameter order is id first, then name; both are strings, so a swapped call still compiles.
     */
    public ConfUserEntity(String userId, String userName) {
        this.userName = userName;
        this.userId = userId;
    }

    public RKConfConstants.AudioState getAudioStatus() {
        return audioStatus;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public RKConfConstants.OsType getOs() {
        return os;
    }

    public RKConfConstants.ShareState getShareStatus() {
        return shareStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public RKConfConstants.UserState getUserStatus() {
        return userStatus;
    }

    public RKConfConstants.VideoState getVideoStatus() {
        return videoStatus;
    }

    public boolean isEnablePublishAudio() {
        return enablePublishAudio;
    }

    public boolean isEnablePublishShare() {
        return enablePublishShare;
    }

    public boolean isEnablePublishShareAudio() {
        return enablePublishShareAudio;
    }

    public boolean isEnablePublishVideo() {
        return enablePublishVideo;
    }

    public boolean isEnableSubscriberAudio() {
        return enableSubscriberAudio;
    }

    public boolean isEnableSubscriberShare() {
        return enableSubscriberShare;
    }

    public boolean isEnableSubscriberShareAudio() {
        return enableSubscriberShareAudio;
    }

    public boolean isEnableSubscriberVideo() {
        return enableSubscriberVideo;
    }

    public void setAudioStatus(RKConfConstants.AudioState audioStatus) {
        this.audioStatus = audioStatus;
    }

    public void setEnablePublishAudio(boolean enablePublishAudio) {
        this.enablePublishAudio = enablePublishAudio;
    }

    public void setEnablePublishShare(boolean enablePublishShare) {
        this.enablePublishShare = enablePublishShare;
    }

    public void setEnablePublishShareAudio(boolean enablePublishShareAudio) {
        this.enablePublishShareAudio = enablePublishShareAudio;
    }

    public void setEnablePublishVideo(boolean enablePublishVideo) {
        this.enablePublishVideo = enablePublishVideo;
    }

    public void setEnableSubscriberAudio(boolean enableSubscriberAudio) {
        this.enableSubscriberAudio = enableSubscriberAudio;
    }

    public void setEnableSubscriberShare(boolean enableSubscriberShare) {
        this.enableSubscriberShare = enableSubscriberShare;
    }

    public void setEnableSubscriberShareAudio(boolean enableSubscriberShareAudio) {
        this.enableSubscriberShareAudio = enableSubscriberShareAudio;
    }

    public void setEnableSubscriberVideo(boolean enableSubscriberVideo) {
        this.enableSubscriberVideo = enableSubscriberVideo;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public void setOs(RKConfConstants.OsType os) {
        this.os = os;
    }

    /**
     * Converts the name with RKConfConstants.OsType.parse and stores whatever it returns, with no
     * extra check here for null or unknown names.
     */
    public void setOs(String osName) {
        this.os = RKConfConstants.OsType.parse(osName);
    }

    public void setShareStatus(RKConfConstants.ShareState shareStatus) {
        this.shareStatus = shareStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserStatus(RKConfConstants.UserState userStatus) {
        this.userStatus = userStatus;
    }

    public void setVideoStatus(RKConfConstants.VideoState videoStatus) {
        this.videoStatus = videoStatus;
    }

    @Override
    public String toString() {
        // Prints every field; a null string prints as the text null inside quotes, for example
        // userName='null'.
        final StringBuffer sb = new StringBuffer("ConfUserEntity{");
        sb.append("userName='").append(userName).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", userStatus=").append(userStatus);
        sb.append(", audioStatus=").append(audioStatus);
        sb.append(", videoStatus=").append(videoStatus);
        sb.append(", shareStatus=").append(shareStatus);
        sb.append(", enablePublishAudio=").append(enablePublishAudio);
        sb.append(", enablePublishVideo=").append(enablePublishVideo);
        sb.append(", enablePublishShare=").append(enablePublishShare);
        sb.append(", enablePublishShareAudio=").append(enablePublishShareAudio);
        sb.append(", enableSubscriberAudio=").append(enableSubscriberAudio);
        sb.append(", enableSubscriberVideo=").append(enableSubscriberVideo);
        sb.append(", enableSubscriberShare=").append(enableSubscriberShare);
        sb.append(", enableSubscriberShareAudio=").append(enableSubscriberShareAudio);
        sb.append(", os=").append(os);
        sb.append(", joinTime='").append(joinTime).append('\'');
        sb.append(", leaveTime='").append(leaveTime).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
