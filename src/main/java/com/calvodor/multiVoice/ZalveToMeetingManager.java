package com.calvodor.multiVoice;

import android.view.SurfaceView;

import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.sdkbase.ZalveTo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The meeting stand-in's manager (see ZalveToMeeting): one room at a time, joined by dial and left by
 * hangup; call states 3 (in the meeting) and 1 (idle) go to the callback, a mute as
 * onConfMemberStateChangeCallBack with the member event (3/4 microphone on/off, 6/7 camera on/off).
 */
public class ZalveToMeetingManager {
    public static final int CALL_STATE_IDLE = 1;
    public static final int CALL_STATE_ACTIVE = 3;

    private final Map<String, ZalveToMeetingUserBean> attendees = new LinkedHashMap<>();
    private final ZalveToMeetingInfo meetingInfo = new ZalveToMeetingInfo();
    private ZalveToMeetingStateCallBack callBack;
    private RKMeetingCameraDevice camera = RKMeetingCameraDevice.CAMERA_FRONT;
    private String mainVideoAccount;

    public synchronized void dial(String roomId, ZalveToMeetingRole role, ZalveToMeetingType type, ZalveToVMRslType rsl,
            ZalveToMeetingStateCallBack callBack) {
        this.callBack = callBack;
        meetingInfo.roomId = roomId;
        attendees.clear();
        String account = ZalveTo.getUserName();
        attendees.put(account, new ZalveToMeetingUserBean(account, role.value));
        if (callBack != null) {
            callBack.onCallStateCallback(CALL_STATE_ACTIVE, 0);
            callBack.onConfStateSYNCallBack(); // the room's state (its attendees) synced on joining
        }
    }

    public synchronized void hangup() {
        attendees.clear();
        meetingInfo.roomId = null;
        meetingInfo.currentMeetingAudioState = false;
        mainVideoAccount = null;
        if (callBack != null) {
            callBack.onCallStateCallback(CALL_STATE_IDLE, 0);
        }
    }

    public synchronized void mute(String roomId, boolean isMute, ZalveToMeetingMuteType muteType, String account) {
        ZalveToMeetingUserBean user = attendees.get(account);
        if (user == null) {
            return;
        }
        int state = isMute ? 3 : 2;
        if (muteType == ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO) {
            user.audioState = state;
        } else {
            user.videoState = state;
        }
        if (callBack != null) { // the member events its screens read: 3/4 microphone on/off, 6/7 camera on/off
            boolean audio = muteType == ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO;
            callBack.onConfMemberStateChangeCallBack(account, audio ? (isMute ? 4 : 3) : (isMute ? 7 : 6));
        }
    }

    /** Mutes (or unmutes) everyone's audio. */
    public synchronized void meetingMute(String roomId, boolean isMute) {
        meetingInfo.currentMeetingAudioState = isMute;
        for (ZalveToMeetingUserBean user : attendees.values()) {
            user.audioState = isMute ? 3 : 2;
        }
        if (callBack != null) {
            callBack.onConfStateChangeCallBack(isMute ? 1 : 0);
        }
    }

    /** Sets (or clears) the member whose video everyone watches. */
    public synchronized void lookVideo(String roomId, String account, boolean look) {
        mainVideoAccount = look ? account : null;
        if (callBack != null) {
            callBack.onConfStateSYNCallBack();
        }
    }

    public synchronized void kickOut(String roomId, String account, boolean isKick) {
        if (isKick && attendees.remove(account) != null && callBack != null) {
            callBack.onConfMemberStateChangeCallBack(account, 0);
        }
    }

    public synchronized Map<String, ZalveToMeetingUserBean> getAttendeeInfos() {
        return new LinkedHashMap<>(attendees);
    }

    public ZalveToMeetingInfo getMeetingInfo() {
        return meetingInfo;
    }

    public void setCamera(RKMeetingCameraDevice camera) {
        this.camera = camera;
    }

    /** No remote video is received here. */
    public SurfaceView getRemoteRenderer() {
        return null;
    }
}
