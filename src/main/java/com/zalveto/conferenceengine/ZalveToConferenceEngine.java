/*
 * Keeps a conference session entirely in memory. A process-wide singleton records the signed-in
 * user after init, and joinRoom builds a MeetingInfoEntity with this user as its only added
 * member. Publishing, host-control and subscription calls only change flags and states on member
 * entries, and every request callback is answered synchronously before the method returns. The
 * needed order is init, then joinRoom, then per-room calls; before joining they fail with an error
 * code or do nothing. leaveRoom, closeRoom and unInit reset the room, and events reach the
 * RKConfEventCallBack only while one is set.
 */
package com.zalveto.conferenceengine;

import android.content.Context;
import android.view.ViewGroup;

import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.conferenceengine.constants.RKConfErrorCode;
import com.zalveto.conferenceengine.entity.ConfUserEntity;
import com.zalveto.conferenceengine.entity.MeetingInfoEntity;
import com.zalveto.conferenceengine.entity.RKConfVideoSourceType;
import com.zalveto.conferenceengine.entity.ShareConfig;
import com.zalveto.conferenceengine.interfaces.RKConfEventCallBack;
import com.zalveto.conferenceengine.interfaces.RKConfRequestCallBack;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineScalingType;

import java.util.ArrayList;

/**
 * Stand-in for the vendor conference SDK's engine front (com.zalveto.conferenceengine, a renamed RTC
 * conference SDK that needs its vendor's media server and native WebRTC). Called members only, written
 * from their callers (ConferenceEngineWrapper, ConferenceClient, HttpRequestSender).
 * It sits here and not in stubs/ because the SDK's own types it takes and returns (RKConfErrorCode,
 * RKConfRequestCallBack, RKConfEventCallBack, ShareConfig, ...) are first-commit files in src/main/java,
 * which the stubs/ compile, running first, can't see.
 * It keeps the session locally: the signed-in user, one room with its member list, what this user
 * publishes, the camera and audio route; requests answer through their callbacks at once, as a
 * one-person room does. No media flows and no server is reached.
 */
public class ZalveToConferenceEngine {

    /**
     * Overwritten on every getInstance call, so it holds the context from the latest caller.
     */
    public static Context appContext;
    /**
     * setRootHost leaves it either empty or ending in a slash.
     */
    public static String baseUrl = "";
    public static String appKey = "";
    public static boolean debug;

    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static ZalveToConferenceEngine instance;

    /**
     * Every event send checks it for null; unInit clears it, so it must be set again after the
     * next init.
     */
    private RKConfEventCallBack eventCallBack;
    private String userId;
    private String userName;
    /**
     * One object reused for every room: joinRoom and leaveRoom clear it instead of replacing it. A
     * caller still holding it from onSuccess or syncConfInfo therefore sees it change or empty
     * out.
     */
    private final MeetingInfoEntity meetingInfo = new MeetingInfoEntity();
    /**
     * Set by a successful init and cleared by unInit; only joinRoom checks it.
     */
    private boolean initialized;
    /**
     * Guards almost every room call; while false, member lookups yield null and requests fail.
     */
    private boolean joined;
    private boolean dualStream;
    private RKConfConstants.CameraDevice cameraId = RKConfConstants.CameraDevice.FRONT;
    /**
     * setOrSwitchSpeaker compares against this value to decide whether a route event is sent.
     */
    private RKConfConstants.AudioSpeakModel speakModel = RKConfConstants.AudioSpeakModel.SPEAKER;
    /**
     * Holds the config of a running share and is null otherwise; leaveRoom drops it.
     */
    private ShareConfig shareConfig;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    /**
     * When getApplicationContext returns null, the given context itself is kept as appContext.
     */
    public static synchronized ZalveToConferenceEngine getInstance(Context context) {
        if (instance == null) {
            instance = new ZalveToConferenceEngine();
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return instance;
    }

    public void setRootHost(String rootHost) {
        String host = rootHost == null ? "" : rootHost.trim();
        baseUrl = host.isEmpty() || host.endsWith("/") ? host : host + "/";
    }

    /**
     * Only uid is validated; name may be null. Success is reported with a null result.
     */
    public void init(String uid, String name, String token, RKConfRequestCallBack callBack) {
        if (uid == null || uid.isEmpty()) {
            callBack.onFailed(RKConfErrorCode.PARAMS_ERROR);
            return;
        }
        this.userId = uid;
        this.userName = name;
        this.initialized = true;
        callBack.onSuccess(null);
    }

    public void unInit() {
        // Leaving first resets the room, its members and any share before the SDK is marked
        // uninitialized.
        leaveRoom();
        initialized = false;
        eventCallBack = null;
    }

    public void setRKConfEventCallBack(RKConfEventCallBack callBack) {
        this.eventCallBack = callBack;
    }

    public void enableDualStreamMode(boolean enable) {
        this.dualStream = enable;
    }

    public void setCameraId(RKConfConstants.CameraDevice cameraDevice) {
        this.cameraId = cameraDevice;
    }

    /**
     * Unlike setCameraId, which stores any value at any time, this only switches inside a room and
     * refuses null, returning false.
     */
    public boolean changeCameraId(RKConfConstants.CameraDevice cameraDevice) {
        if (!joined || cameraDevice == null) {
            return false;
        }
        this.cameraId = cameraDevice;
        return true;
    }

    public void joinRoom(String roomId, RKConfRequestCallBack callBack) {
        // The SDK_NOT_INIT check runs before the room id check, so an uninitialized engine reports
        // that error even for an empty id.
        if (!initialized) {
            callBack.onFailed(RKConfErrorCode.SDK_NOT_INIT);
            return;
        }
        if (roomId == null || roomId.isEmpty()) {
            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);
            return;
        }
        // Clearing first keeps a previous room's members and state from carrying over; the room id
        // also serves as the meeting id.
        meetingInfo.clear();
        meetingInfo.setRoomId(roomId);
        meetingInfo.setMeetingId(roomId);
        meetingInfo.setMeetingStatus(RKConfConstants.RoomState.STARTED);
        ConfUserEntity self = new ConfUserEntity(userId, userName);
        self.setUserStatus(RKConfConstants.UserState.JOIN);
        meetingInfo.addMember(self);
        // Set before the callbacks run, so code inside them can already call room methods.
        // onSuccess fires before onJoinedRoom, and onJoinedRoom gets a copy of the member list.
        joined = true;
        callBack.onSuccess(meetingInfo);
        if (eventCallBack != null) {
            eventCallBack.onJoinedRoom(new ArrayList<>(meetingInfo.getMemebers().values()));
        }
    }

    public void leaveRoom() {
        // Outside a room this does nothing and sends no event.
        if (!joined) {
            return;
        }
        joined = false;
        shareConfig = null;
        meetingInfo.clear();
    }

    public void closeRoom(RKConfRequestCallBack callBack) {
        if (!joined) {
            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);
            return;
        }
        // Read before leaveRoom clears the meeting info, which would lose the id needed for the
        // event.
        String roomId = meetingInfo.getRoomId();
        meetingInfo.setMeetingStatus(RKConfConstants.RoomState.CLOSE);
        // Callbacks run while still joined, with the status already CLOSE; leaveRoom only runs
        // after them.
        callBack.onSuccess(null);
        if (eventCallBack != null) {
            eventCallBack.onRoomStateChange(RKConfConstants.RoomState.CLOSE, roomId);
        }
        leaveRoom();
    }

    public void syncConfInfo(RKConfRequestCallBack callBack) {
        if (!joined) {
            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);
            return;
        }
        // Returns the live meeting object, not a copy.
        callBack.onSuccess(meetingInfo);
    }

    public void sendCustomMessage(String peerId, String message, RKConfRequestCallBack callBack) {
        if (!joined) {
            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);
        } else if (peerId != null && !peerId.isEmpty() && meetingInfo.getMember(peerId) == null) {
            callBack.onFailed(RKConfErrorCode.USER_NOT_EXIST);
        } else {
            callBack.onSuccess(null);
        }
    }

    // Publishing of this user.

    public void enablePublish(boolean audio, boolean video) {
        // Outside a room this is a silent no-op. Unlike the per-stream methods below, it leaves
        // the audio and video status fields untouched.
        ConfUserEntity self = joined ? meetingInfo.getMember(userId) : null;
        if (self != null) {
            self.setEnablePublishAudio(audio);
            self.setEnablePublishVideo(video);
        }
    }

    public RKConfErrorCode enablePublishAudioStream(boolean enable) {
        ConfUserEntity self = joined ? meetingInfo.getMember(userId) : null;
        if (self == null) {
            return RKConfErrorCode.FAILURE_NO_REASON;
        }
        self.setEnablePublishAudio(enable);
        // Example: enable false turns audio publishing off and sets MUTE, which differs from the
        // BE_MUTED set by muteAudio.
        self.setAudioStatus(enable ? RKConfConstants.AudioState.OPEN : RKConfConstants.AudioState.MUTE);
        return RKConfErrorCode.SUCCESS;
    }

    public RKConfErrorCode enablePublishVideoStream(boolean enable, ViewGroup view, ZalveToRTCEngineScalingType scalingType) {
        ConfUserEntity self = joined ? meetingInfo.getMember(userId) : null;
        if (self == null) {
            // The error code depends on the direction requested: open fails with
            // CAMERA_OPEN_FAILED, close with CAMERA_CLOSE_FAILED.
            return enable ? RKConfErrorCode.CAMERA_OPEN_FAILED : RKConfErrorCode.CAMERA_CLOSE_FAILED;
        }
        self.setEnablePublishVideo(enable);
        self.setVideoStatus(enable ? RKConfConstants.VideoState.OPEN : RKConfConstants.VideoState.CLOSE);
        return RKConfErrorCode.SUCCESS;
    }

    public RKConfErrorCode enablePublishShare(ShareConfig config) {
        ConfUserEntity self = joined ? meetingInfo.getMember(userId) : null;
        // A config that captures neither video nor audio counts as a stop. Example: captureVideo
        // false and captureAudio false clears shareConfig and sets the share CLOSE.
        boolean start = config != null && (config.captureVideo || config.captureAudio);
        if (self == null) {
            return start ? RKConfErrorCode.SHARE_START_FAILED : RKConfErrorCode.SHARE_CLOSE_FAILED;
        }
        // Starting needs the config's intent; without it nothing changes and PARAMS_ERROR is
        // returned.
        if (start && config.intent == null) {
            return RKConfErrorCode.PARAMS_ERROR;
        }
        shareConfig = start ? config : null;
        self.setEnablePublishShare(start);
        self.setShareStatus(start ? RKConfConstants.ShareState.OPEN : RKConfConstants.ShareState.CLOSE);
        return RKConfErrorCode.SUCCESS;
    }

    // Host controls over other members and the room.

    public void muteAudio(String uid, boolean mute, RKConfRequestCallBack callBack) {
        // Any member can be targeted, this user included; the state set is BE_MUTED rather than
        // MUTE.
        ConfUserEntity user = joined ? meetingInfo.getMember(uid) : null;
        if (user == null) {
            callBack.onFailed(RKConfErrorCode.USER_NOT_EXIST);
            return;
        }
        user.setAudioStatus(mute ? RKConfConstants.AudioState.BE_MUTED : RKConfConstants.AudioState.OPEN);
        callBack.onSuccess(null);
    }

    public void muteVideo(String uid, boolean mute, RKConfRequestCallBack callBack) {
        ConfUserEntity user = joined ? meetingInfo.getMember(uid) : null;
        if (user == null) {
            callBack.onFailed(RKConfErrorCode.USER_NOT_EXIST);
            return;
        }
        user.setVideoStatus(mute ? RKConfConstants.VideoState.BE_CLOSED : RKConfConstants.VideoState.OPEN);
        callBack.onSuccess(null);
    }

    public void muteRoom(boolean mute, RKConfRequestCallBack callBack) {
        if (!joined) {
            callBack.onFailed(RKConfErrorCode.ROOM_NOT_EXIST);
            return;
        }
        // Only the room-level audio status changes; each member's own audio status is left as it
        // was.
        meetingInfo.setAudioStatus(mute ? RKConfConstants.AudioState.BE_MUTED : RKConfConstants.AudioState.OPEN);
        callBack.onSuccess(null);
        if (eventCallBack != null) {
            eventCallBack.onRoomStateChange(mute ? RKConfConstants.RoomState.AUDIO_MUTE : RKConfConstants.RoomState.AUDIO_UNMUTE,
                    meetingInfo.getRoomId());
        }
    }

    // Receiving from other members.

    public RKConfErrorCode muteRemoteVideoStreams(String uid, boolean mute) {
        ConfUserEntity user = joined ? meetingInfo.getMember(uid) : null;
        if (user == null) {
            return RKConfErrorCode.USER_NOT_EXIST;
        }
        // Stores the inverse of mute. Unlike enableSubscribeVideoStream, this does not refuse this
        // user's own id.
        user.setEnableSubscriberVideo(!mute);
        return RKConfErrorCode.SUCCESS;
    }

    public void muteAllRemoteAudioStreams(boolean mute) {
        if (!joined) {
            return;
        }
        for (ConfUserEntity user : meetingInfo.getMemebers().values()) {
            // This user's own entry is skipped, since subscribing to oneself is refused elsewhere.
            if (!user.getUserId().equals(userId)) {
                user.setEnableSubscriberAudio(!mute);
            }
        }
    }

    public RKConfErrorCode enableSubscribeAudioStream(String uid, boolean enable) {
        // The self check comes before the joined check, so the FORBID_YOURSELF code is returned
        // even outside a room.
        if (uid != null && uid.equals(userId)) {
            return RKConfErrorCode.AUDIO_SUBSCRIBE_FORBID_YOURSELF;
        }
        ConfUserEntity user = joined ? meetingInfo.getMember(uid) : null;
        if (user == null) {
            return enable ? RKConfErrorCode.AUDIO_SUBSCRIBE_OPEN_FAILED : RKConfErrorCode.AUDIO_SUBSCRIBE_CANCEL_FAILED;
        }
        user.setEnableSubscriberAudio(enable);
        return RKConfErrorCode.SUCCESS;
    }

    public RKConfErrorCode enableSubscribeVideoStream(String uid, boolean enable, ViewGroup view, ZalveToRTCEngineScalingType scalingType) {
        if (uid != null && uid.equals(userId)) {
            return RKConfErrorCode.CAMERA_SUBSCRIBE_FORBID_YOURSELF;
        }
        ConfUserEntity user = joined ? meetingInfo.getMember(uid) : null;
        if (user == null) {
            return enable ? RKConfErrorCode.CAMERA_SUBSCRIBE_OPEN_FAILED : RKConfErrorCode.CAMERA_SUBSCRIBE_CANCEL_FAILED;
        }
        user.setEnableSubscriberVideo(enable);
        return RKConfErrorCode.SUCCESS;
    }

    public RKConfErrorCode enableSubscribeShareStream(String uid, boolean enable, ViewGroup view, ZalveToRTCEngineScalingType scalingType) {
        if (uid != null && uid.equals(userId)) {
            return RKConfErrorCode.SHARE_SUBSCRIBE_FORBID_YOURSELF;
        }
        ConfUserEntity user = joined ? meetingInfo.getMember(uid) : null;
        // Turning a share subscription on needs the member to be publishing a share already;
        // turning it off does not.
        if (user == null || (enable && !user.isEnablePublishShare())) {
            return enable ? RKConfErrorCode.SHARE_SUBSCRIBE_OPEN_FAILED : RKConfErrorCode.SHARE_SUBSCRIBE_CANCEL_FAILED;
        }
        user.setEnableSubscriberShare(enable);
        return RKConfErrorCode.SUCCESS;
    }

    public void enableAudioVolumeIndication(boolean enable, int interval) {
        // No audio is captured here, so there are no volumes to report.
    }

    public void takeSnapshot(String uid, RKConfVideoSourceType sourceType, String filePath) {
        // No video frames arrive here, so there is nothing to take a picture of; onSnapshotTaken is never called.
    }

    // Audio route.

    public boolean setOrSwitchSpeaker(RKConfConstants.AudioSpeakModel model) {
        if (model == null) {
            return false;
        }
        // Returns true for any non-null model, even an unchanged one, but the route event fires
        // only when the model actually changed.
        boolean changed = model != speakModel;
        speakModel = model;
        if (changed && eventCallBack != null) {
            eventCallBack.onAudioRouteChanged(model);
        }
        return true;
    }

    public RKConfConstants.AudioSpeakModel getCurrSpeakerMode() {
        return speakModel;
    }
}
