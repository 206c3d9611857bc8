/*
 * Holds one participant's media state: a bit set of mute, desktop-share and phone-call flags,
 * per-flag change times, subscription permissions, volume and video stats, screen size and the
 * linked LessonMember. Status, role and volume changes post this same mutable instance through
 * liveDataStatus. Screen size changes go through the separate liveDataStatusScreen. Identity rests
 * on the int uid alone, since equals and hashCode ignore puid, view and status.
 */
package com.elnoren.mobile.conferencesw;

import android.util.SparseLongArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetRole;

import app.util4.CommonUtils2;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.io.Serializable;
import java.util.Objects;

public class UserStatusData implements Serializable {

    /**
     * Flags are single bits combined in mStatus, so several can hold at once;
     * VIDEO_MUTED|AUDIO_MUTED is 3.
     */
    public static final int VIDEO_MUTED = 1;
    public static final int AUDIO_MUTED = 1 << 1;
    public static final int DESK_SHARE = 1 << 2;
    public static final int PHONE_CALLING = 1 << 3; //电话接入中
    public static final int DEFAULT_STATUS = 0;

    public ViewGroup mView;
    /**
     * -1 marks a uid not yet known; setLessonMember fills it only while it is still -1.
     */
    public int mUid = -1;

    public boolean isActiveSpeaker;

    private MutableLiveData<UserStatusData> liveDataStatus = new MutableLiveData<>();
    private MutableLiveData<UserStatusData> liveDataStatusScreen = new MutableLiveData<>();


    /**
     * A new participant starts with both audio and video muted (value 3) until removeStatus clears
     * a bit.
     */
    private Integer mStatus = AUDIO_MUTED | VIDEO_MUTED;

    /**
     * Last time each flag was added or removed, keyed by the flag shifted left one bit with the
     * low bit set for add.
     */
    private SparseLongArray mStatusChangeTime = new SparseLongArray();

    private IRtcEngineEventHandler.RemoteVideoStats mVideoStats;

    private IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo;

    private MeetRole role;

    private String mPuid;

    /**
     * -1 until setScreenSize supplies real dimensions.
     */
    private int width = -1;
    private int height = -1;

    /**
     * Stamped when VIDEO_MUTED is appended; removing that flag leaves it unchanged.
     */
    private long videoStopTime;

    /**
     * Raised whenever VIDEO_MUTED is added or removed; only setVideoStatusChanged lowers it.
     */
    private boolean isVideoStatusChanged = false;

    /**
     * 拉流权限状态
     */
    private boolean enableSubscriberVideo;
    private boolean enableSubscriberAudio;
    private boolean enableSubscriberShare;

    private LessonMember lessonMember;

    public LessonMember getLessonMember() {
        return lessonMember;
    }

    /**
     * The member's puid is parsed as the int uid, so a non-numeric puid throws
     * NumberFormatException. A uid or puid already set is kept, and a null member only clears the
     * reference.
     */
    public void setLessonMember(LessonMember lessonMember) {
        if (lessonMember != null){
            if (mUid == -1){
                mUid = Integer.parseInt(lessonMember.getPuid());
            }
            if (CommonUtils2.isEmpty(mPuid)){
                mPuid = lessonMember.getPuid();
            }
        }
        this.lessonMember = lessonMember;
    }

    public boolean isEnableSubscriberVideo() {
        return enableSubscriberVideo;
    }

    public void setEnableSubscriberVideo(boolean enableSubscriberVideo) {
        this.enableSubscriberVideo = enableSubscriberVideo;
    }

    public boolean isEnableSubscriberAudio() {
        return enableSubscriberAudio;
    }

    public void setEnableSubscriberAudio(boolean enableSubscriberAudio) {
        this.enableSubscriberAudio = enableSubscriberAudio;
    }

    public boolean isEnableSubscriberShare() {
        return enableSubscriberShare;
    }

    public void setEnableSubscriberShare(boolean enableSubscriberShare) {
        this.enableSubscriberShare = enableSubscriberShare;
    }

    /**
     * Records when this object was created.
     */
    private long joinTime = System.currentTimeMillis();

    public long getJoinTime() {
        return joinTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isVideoStatusChanged() {
        return isVideoStatusChanged;
    }

    public void setVideoStatusChanged(boolean videoStatusChanged) {
        isVideoStatusChanged = videoStatusChanged;
    }

    public long getVideoStopTime() {
        return videoStopTime;
    }

    public void setVideoStopTime(long videoStopTime) {
        this.videoStopTime = videoStopTime;
    }

    public String getPuid() {
        return mPuid;
    }

    public void setPuid(String mPuid) {
        this.mPuid = mPuid;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int mUid) {
        this.mUid = mUid;
    }

    public MeetRole getRole() {
        // Looked up by uid on first use and cached; a null lookup result is retried on the next
        // call.
        if (this.role == null) {
            this.role = ConferenceUserManager.getRoleByUid(mUid);
        }
        return role;
    }

    public void setRole(MeetRole role) {
        // Only a different reference is stored and posted, so setting the same role twice notifies
        // observers once.
        if (this.role != role) {
            this.role = role;
            liveDataStatus.postValue(this);
        }
    }

    public UserStatusData() {
    }

    public IRtcEngineEventHandler.AudioVolumeInfo getAudioVolumeInfo() {
        return audioVolumeInfo;
    }

    public boolean isActiveSpeaker() {
        return isActiveSpeaker;
    }

    public void setActiveSpeaker(boolean isActiveSpeaker) {
        this.isActiveSpeaker = isActiveSpeaker;
    }

    public void setAudioVolumeInfo(IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo) {
        // Compared by reference, so a new AudioVolumeInfo with equal values still triggers a post.
        if (this.audioVolumeInfo != audioVolumeInfo) {
            this.audioVolumeInfo = audioVolumeInfo;
            liveDataStatus.postValue(this);
        }
    }

    public UserStatusData(int mUid, ViewGroup mView) {
        this.mUid = mUid;
        this.mView = mView;
    }

    public IRtcEngineEventHandler.RemoteVideoStats getVideoStats() {
        return mVideoStats;
    }

    /**
     * Stats are stored without posting to observers.
     */
    public void setVideoStats(IRtcEngineEventHandler.RemoteVideoStats stats) {
        mVideoStats = stats;
    }

    /**
     * Returns false and records nothing if every bit of status is already set. Appending
     * VIDEO_MUTED also stamps videoStopTime and raises isVideoStatusChanged before the bit is set
     * and the change time recorded.
     */
    public boolean appendStatus(int status) {
        if (containStatus(status)) return false;
        if (status == VIDEO_MUTED) {
            videoStopTime = System.currentTimeMillis();
            isVideoStatusChanged = true;
        }
        mStatus |= status;
        onStatusChange(status, true);
        liveDataStatus.postValue(this);
        return true;
    }

    private void onStatusChange(int status, boolean add){
        int bit = add ? 1 : 0;

        // 状态左移一位，最低位区分添加/移除
        bit = status << 1 | bit;

        // For AUDIO_MUTED (2), an add uses key 5 and a remove uses key 4, so a flag's add and
        // remove times never overwrite each other.
        mStatusChangeTime.put(bit, System.currentTimeMillis());
    }

    /**
     * Returns false when any bit of status is missing, so a combined mask is removed only if all
     * of its bits are present.
     */
    public boolean removeStatus(int status) {
        if (!containStatus(status)) return false;
        if (status == VIDEO_MUTED) {
            isVideoStatusChanged = true;
        }
        mStatus &= ~status;
        onStatusChange(status, false);
        liveDataStatus.postValue(this);
        return true;
    }

    public boolean containStatus(int status) {
        // True only when all bits of status are set; containStatus(0) is always true.
        return (mStatus & status) == status;
    }

    public LiveData<UserStatusData> getLiveDataStatus() {
        // Each call posts the current object again, so observers receive the present state even
        // when nothing changed since the last post.
        liveDataStatus.postValue(this);
        return liveDataStatus;
    }

    public LiveData<UserStatusData> getScreenLiveDataStatus() {
        return liveDataStatusScreen;
    }

    @NonNull
    @Override
    public String toString() {
        return "UserStatusData{" +
                "mUid=" + (mUid & 0xffffffffL) +
                ", mView=" + mView +
                ", mStatus=" + mStatus +
                '}';
    }

    public void setScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Only liveDataStatusScreen is posted, so observers of liveDataStatus are not told about
        // size changes.
        liveDataStatusScreen.postValue(this);
    }

    /**
     * Builds the same key as onStatusChange; returns 0 when that change was never recorded.
     */
    public long getStatusChangeTime(int status, boolean add){
        int bit = add ? 1 : 0;

        bit = status << 1 | bit;


        return mStatusChangeTime.get(bit);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserStatusData that = (UserStatusData) o;
        return mUid == that.mUid;
    }

    @Override
    public int hashCode() {

        return Objects.hash(mUid);
    }

}
