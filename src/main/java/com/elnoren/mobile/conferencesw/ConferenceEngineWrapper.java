/*
 * Wraps a third-party conference engine as a process-wide singleton for an online-course screen,
 * and turns its requests and events into calls on a MeetingEventHandler. joinMeeting stores the
 * meeting parameters and the Handler. It then either runs initEngine, whose init success registers
 * EngineEventCallback and posts joinRoom2, or it calls joinRoom2 at once when the same account is
 * already initialized. The engine's onJoinedRoom event runs onSelfJoined and then loadMembers.
 * loadMembers rebuilds ConferenceUserManager on a background job, subscribes each member's streams
 * and finally applies the default audio, video and screen states. Local mute and share actions
 * update the local user's numeric status codes in ConferenceUserManager and broadcast small JSON
 * custom messages. The shared flags engine, inRoom, sdkInitialized and handler tie these steps
 * together, so handler must be set by joinMeeting before any path that posts to it.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.system.DesktopShareService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.zalveto.conferenceengine.ZalveToConferenceEngine;
import com.zalveto.conferenceengine.common.http.RKHttpProgress;
import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.conferenceengine.constants.RKConfErrorCode;
import com.zalveto.conferenceengine.entity.ConfUserEntity;
import com.zalveto.conferenceengine.entity.MeetingInfoEntity;
import com.zalveto.conferenceengine.entity.RTCEngineStatsEntity;
import com.zalveto.conferenceengine.entity.RKConfVideoSourceType;
import com.zalveto.conferenceengine.entity.RKConferenceEngineQualityType;
import com.zalveto.conferenceengine.entity.ShareConfig;
import com.zalveto.conferenceengine.interfaces.RKConfEventCallBack;
import com.zalveto.conferenceengine.interfaces.RKConfRequestCallBack;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;
import com.zalveto.rtcengine.constants.ZalveToRTCEngineScalingType;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.meeting.MeetRtmMember;
import app.meeting.MeetingEventHandler;
import com.gartetor.util.NumberUtils;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

/**
 * 融科的RKCloudConferenceEngine
 */

public class ConferenceEngineWrapper {

    /**
     * Log tag used by every LogFacade write in this class.
     */
    public static final String TAG = "r0";

    /**
     * Request code passed to startActivityForResult in requestScreenCapture; the receiving
     * activity's onActivityResult must compare against this value to recognize the screen-capture
     * permission result.
     */
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 10086;

    /**
     * Set only by joinMeeting and null before it; engine callbacks are posted through it, and
     * muteLocalAudio sends or removes DELAY_2S messages on it, so those paths need joinMeeting to
     * have run first.
     */
    public Handler handler;
    /**
     * Lazily created by getInstance and then reused for the whole process.
     */
    public static ConferenceEngineWrapper instance;


    /**
     * Always the application context (getInstance unwraps it), so the singleton keeps no Activity
     * alive; it is used for toasts, string resources and new RelativeLayout containers.
     */
    public Context appContext;
    /**
     * Account id handed to engine.init; joinMeeting compares a new puid against it to decide
     * whether the engine must be initialized again.
     */
    public String puid;
    public String username;
    public ZalveToConferenceEngine engine;

    /**
     * Channel, role and token are all written by joinMeeting; channel is the room joined by
     * joinRoom2 and is attached to every MeetRtmMember built for the listener, and memberRole 3
     * makes onSelfJoined register the local user as a spectator.
     */
    public String channel;
    public int memberRole;
    public String zaldaviaToken;

    /**
     * Default media states from joinMeeting, read after joining by the LoginAction in
     * onJoinedRoom, where 1 means turn that medium on; audioStatus can be lowered to 0 there when
     * the room is already large.
     */
    public int audioStatus;
    public int videoStatus;
    public int screenStatus;
    /**
     * Tracks which camera is active; switchCamera flips it only after the engine confirms the
     * change, and onSelfJoined resets it to true to match setCameraId(FRONT) in initEngine.
     */
    public boolean frontCamera = true;
    /**
     * Becomes true only in onSelfJoined and is cleared by exitRoom, initEngine and destroyEngine;
     * custom messages, local muting, snapshots, member sync and screen-capture requests all check
     * it.
     */
    public boolean inRoom = false;

    /**
     * Set in the init success callback and cleared by destroyEngine; joinMeeting reinitializes
     * whenever it is false.
     */
    public boolean sdkInitialized = false;
    public MeetingEventHandler listener; // 接收事件
    /**
     * Cached audio route, updated on a successful setSpeakerMode, in onSelfJoined and by every
     * getAudioRouting call.
     */
    public RKConfConstants.AudioSpeakModel speakerMode = RKConfConstants.AudioSpeakModel.SPEAKER;

    /**
     * Only used by getInstance, which always passes the application context.
     */
    public ConferenceEngineWrapper(Context appContext) {
        this.appContext = appContext;
    }


    /**
     * Synchronized so that concurrent first calls create one instance; the context argument is
     * ignored once the instance exists.
     */
    public synchronized static ConferenceEngineWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new ConferenceEngineWrapper(context.getApplicationContext());
        }
        return instance;
    }


    /**
     * Unlike leaveRoom, this also clears inRoom, and it does so even when there is no engine.
     */
    public void exitRoom() {
        leaveRoom();
        inRoom = false;
    }

    public void leaveRoom() {
        if (this.engine == null) {
            return;
        }
        this.engine.leaveRoom();
    }

    /**
     * 开启发布通道
     *
     * @param isEnablePublishVideo
     * @param isEnablePublishAudio
     */
    public void enablePublish(boolean isEnablePublishVideo, boolean isEnablePublishAudio) {
        // The engine expects the audio flag first and the video flag second, so the two parameters
        // are passed in reverse of this method's order.
        if (this.engine != null)
            this.engine.enablePublish(isEnablePublishAudio, isEnablePublishVideo);
    }

    /**
     * 取消订阅所有人的音频
     *
     * @param isMute
     */
    public void muteAllRemoteAudio(boolean isMute) {
        // Does nothing when no engine exists; otherwise it stops or resumes receiving every remote
        // audio stream.
        if (this.engine != null)
            this.engine.muteAllRemoteAudioStreams(isMute);
    }

    /**
     * Before reaching the engine, a self-initiated unmute is refused with a toast when the course
     * forbids self-unmute, everyone is muted and the current account has no role;
     * teacher-controlled calls and mute requests skip this check. The engine result only produces
     * a log line.
     */
    public void muteUserAudio(final String userId, final boolean mute, boolean isTeacherControl) {
        if (!isTeacherControl && !mute && CourseOnlineConfig.isAllowUnmuteSelf == 0 && CourseOnlineConfig.isMuteAll == 1
                && ConferenceUserManager.isNoRolePuid(AccountManager.getInstance().getAccount().getPuid())) {// 禁止自主解除禁言
            CxToast.makeText(appContext
                    , appContext.getString(R.string.course_online_teacher_limited_voice)).show();
            return;
        }
        if (this.engine == null) {
            return;
        }
        this.engine.muteAudio(userId, mute, new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }

            @Override
            public void onSuccess(Object result) {
                // Builds the success log text for either direction, with userId in the message.
                String stats = mute ? String.format("您对%s的静音操作执行成功", userId) : String.format("您对%s的取消静音操作执行成功", userId);
                LogFacade.createWriter().info(TAG, stats);
            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
                String stats = mute ? String.format("您对%s的静音操作执行失败，原因为：%s", userId, rkConfErrorCode.getDescription()) : String.format("您对%s的取消静音操作执行失败，原因为：%s", userId, rkConfErrorCode.getDescription());
                LogFacade.createWriter().info(TAG, stats);
            }
        });
    }

    /**
     * Returns 0 on success and -1 otherwise. The engine takes a publish flag, so mute is inverted.
     * A muted mic adds status 2 to the local user, cancels queued DELAY_2S messages and resets
     * maxVolume to 0. Unmuting removes status 2 and sends DELAY_2S at once. Both then broadcast a
     * mediaOperate message. A null result, or any code other than SUCCESS, returns -1, and only
     * FAILURE_NO_REASON shows a toast.
     */
    public int muteLocalAudio(boolean mute) {
        if (!inRoom || engine == null) {
            CxToast.makeText(appContext, appContext.getString(R.string.course_online_enter_tip)).show();
            return -1;
        }
        RKConfErrorCode rkConfErrorCode = engine.enablePublishAudioStream(!mute);
        if (rkConfErrorCode != null) {
            int errCode = rkConfErrorCode.getCode();
            if (errCode == RKConfErrorCode.SUCCESS.getCode()) {
                if (mute) {
                    ConferenceUserManager.getInstance().appendStatus(ConferenceUserManager.getInstance().localUid, 2);
                    handler.removeMessages(LessonOnlineManager.DELAY_2S);
                    ConferenceUserManager.maxVolume = 0;
                } else {
                    ConferenceUserManager.getInstance().removeStatus(ConferenceUserManager.getInstance().localUid, 2);
                    handler.sendEmptyMessage(LessonOnlineManager.DELAY_2S);
                }
                // Example: muting gives op 0 and type "audio", which other members receive through
                // sendCustomMessage.
                sendMediaOperate(mute ? 0 : 1, "audio");
                return 0;
            } else if (errCode == RKConfErrorCode.FAILURE_NO_REASON.getCode()) {
                CxToast.makeText(appContext, appContext.getString(R.string.control_failed)).show();
            }
        }
        return -1;
    }

    /**
     * Follows the same pattern as muteLocalAudio with status 1 and type "video". The camera is
     * published into videoView with aspect-fit scaling. Only inRoom is checked before the engine
     * call. Three failure codes show the same control-failed toast, and all other codes return -1
     * silently.
     */
    public int muteLocalVideo(boolean mute, ViewGroup videoView) {
        LogFacade.createWriter().info(TAG, "muteLocalVideo..." + mute);
        if (!inRoom) {
            CxToast.makeText(appContext, appContext.getString(R.string.course_online_enter_tip)).show();
            return -1;
        }
        RKConfErrorCode rkConfErrorCode = engine.enablePublishVideoStream(!mute, videoView, ZalveToRTCEngineScalingType.SCALE_ASPECT_FIT);
        if (rkConfErrorCode != null) {
            if (rkConfErrorCode.getCode() == RKConfErrorCode.SUCCESS.getCode()) {
                if (mute) {
                    ConferenceUserManager.getInstance().appendStatus(ConferenceUserManager.getInstance().localUid, 1);
                } else {
                    ConferenceUserManager.getInstance().removeStatus(ConferenceUserManager.getInstance().localUid, 1);
                }
                sendMediaOperate(mute ? 0 : 1, "video");
                return 0;
            } else if (rkConfErrorCode.getCode() == RKConfErrorCode.FAILURE_NO_REASON.getCode()) {
                CxToast.makeText(appContext, appContext.getString(R.string.control_failed)).show();
            } else if (rkConfErrorCode.getCode() == RKConfErrorCode.CAMERA_OPEN_FAILED.getCode()) {
                CxToast.makeText(appContext, appContext.getString(R.string.control_failed)).show();
            } else if (rkConfErrorCode.getCode() == RKConfErrorCode.CAMERA_CLOSE_FAILED.getCode()) {
                CxToast.makeText(appContext, appContext.getString(R.string.control_failed)).show();
            }
        }
        return -1;
    }

    /**
     * Ignores screen-share ids and the local uid. When unmuting a user whose video subscription is
     * not yet enabled, it first makes sure there is a centered RelativeLayout container, creating
     * one if needed, and subscribes into it. Only then does it call muteRemoteVideoStreams with
     * the uid as a string, for example 1234 as "1234".
     */
    public void muteRemoteVideo(int uid, final boolean mute) {
        LogFacade.createWriter().info(TAG, "------muteRemoteVideo--------" + "uid===" + uid + "----mute===" + mute);
        if (engine == null) {
            return;
        }
        if (ConferenceUserManager.isScreenShareUid(uid)) {// 忽略屏幕共享
            return;
        }
        if (ConferenceUserManager.getInstance().localUid == uid) {// 忽略自己
            return;
        }
        UserStatusData user = ConferenceUserManager.getInstance().findByUid(uid);

        if (!mute && user != null) {
            // Also skips the user whose uid string equals the logged-in account's puid, so the
            // local camera is never subscribed as a remote stream.
            if (!user.isEnableSubscriberVideo() && !TextUtils.equals(uid + "", AccountManager.getInstance().getAccount().getPuid())) {
                if (user.mView == null) {
                    user.mView = new RelativeLayout(appContext);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    user.mView.setLayoutParams(layoutParams);
                }
                subscribeVideo(user, !mute, user.mView);
            }
        }
        // The result code is only logged; the caller gets no success or failure signal.
        RKConfErrorCode rkConfErrorCode = engine.muteRemoteVideoStreams(uid + "", mute);
        LogFacade.createWriter().info(TAG, "------muteRemoteVideo--------" + "result===" + rkConfErrorCode.toString());
    }

    /**
     * 启用全体静音
     *
     * @param isMute
     */
    public void muteRoom(boolean isMute) {
        // Asks the engine to mute or unmute the whole room; all three callbacks are empty, so the
        // outcome is not reported to the caller.
        if (this.engine == null) {
            return;
        }
        this.engine.muteRoom(isMute, new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {

            }
        });
    }

    /**
     * Sends a request to close or open userId's video; the callbacks neither log nor notify the
     * listener.
     */
    public void muteUserVideo(String userId, final boolean mute) {
        if (this.engine == null) {
            return;
        }
        this.engine.muteVideo(userId, mute, new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }

            @Override
            public void onSuccess(Object result) {
                if (mute) {
                    String.format("您对%s的关闭视频操作执行成功", userId);
                } else {
                    String.format("您对%s的开启视频操作执行成功", userId);
                }
            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
                if (mute) {
                    String.format("您对%s的关闭视频操作执行失败，原因为：%s", userId, rkConfErrorCode.getDescription());
                } else {
                    String.format("您对%s的开启视频操作执行失败，原因为：%s", userId, rkConfErrorCode.getDescription());
                }
            }
        });

    }

    /**
     * Starting a share turns on both audio and video capture, and stopping turns both off. The
     * intent is the projection result when starting; stopScreenShare passes null. Resolution is
     * fixed at 720p. Returns the engine's code, or null when no engine exists.
     */
    public RKConfErrorCode shareScreen(boolean isStartShare, Intent intent) {
        if (this.engine == null) {
            return null;
        }
        ShareConfig shareConfig = new ShareConfig();
        if (isStartShare) {
            shareConfig.captureAudio = true;
            shareConfig.captureVideo = true;
        } else {
            shareConfig.captureAudio = false;
            shareConfig.captureVideo = false;
        }
        shareConfig.intent = intent;
        shareConfig.resolution = ZalveToRTCEngineResolution.R720P;
        return this.engine.enablePublishShare(shareConfig);
    }

    /**
     * Op 0 removes status 8 from the local user and any other value adds it, and the JSON sent to
     * the room mirrors that op.
     */
    public void sendCallStatus(int op) {
        try {
            // 设置本地状态
            UserStatusData user = ConferenceUserManager.getInstance().getLocalUserStatus();
            if (user != null) {
                if (op == 0) {
                    user.removeStatus(8);
                } else {
                    user.appendStatus(8);
                }
            }

            // 发送消息给其它人
            JSONObject object = new JSONObject();
            JSONObject userCallStatus = new JSONObject();
            userCallStatus.put("op", op);
            userCallStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());
            object.put("userCallStatus", userCallStatus);
            sendCustomMessage(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置身份，单独发送消息给对方
     *
     * @param uid
     */
    public void sendUserRole(int uid) {
        // Sends the fixed role 3 payload from buildRoleJson to that uid alone, not to the whole
        // room.
        sendMessageToPeer(String.valueOf(uid), buildRoleJson());
    }


    /**
     * Silently drops the message unless joined and an engine exists. The empty target id marks a
     * room-wide message, which matches onCustomMessage treating an empty toUser as a channel
     * message. Results are only logged.
     */
    public void sendCustomMessage(final String message) {
        if (!inRoom) {
            return;
        }
        if (this.engine == null) {
            return;
        }
        this.engine.sendCustomMessage("", message, new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }

            @Override
            public void onSuccess(Object result) {
                LogFacade.createWriter().info(TAG, String.format("sendCustomMessage--onSuccess"));
            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
                LogFacade.createWriter().info(TAG, String.format("sendCustomMessage--onFailed--errorCode: " + rkConfErrorCode));
            }
        });
    }

    /**
     * When not in a room or without an engine, it returns before the engine call, so callBack is
     * never invoked; callers must not wait on it in those cases.
     */
    public void sendCustomMessageWithCallback(final String message, RKConfRequestCallBack callBack) {
        if (!inRoom) {
            return;
        }
        if (this.engine == null) {
            return;
        }
        this.engine.sendCustomMessage("", message, callBack);
    }


    /**
     * 发送自定义消息给指定成员
     *
     * @param message
     * @param peerId
     */
    public void sendMessageToPeer(String peerId, String message) {
        // Wraps sendMessageToPeerWithCallback with a callback that only logs the outcome; peerId
        // is the uid as a string.
        sendMessageToPeerWithCallback(peerId, message, new RKConfRequestCallBack() {

            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }

            @Override
            public void onSuccess(Object result) {
                LogFacade.createWriter().info(TAG, String.format("sendCustomMessage2Peer--onSuccess"));
            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
                LogFacade.createWriter().info(TAG, String.format("sendCustomMessage2Peer--onFailed--errorCode: " + rkConfErrorCode));
            }
        });
    }


    /**
     * 发送自定义消息给指定成员
     *
     * @param peerId
     * @param message
     * @param callBack
     */
    public void sendMessageToPeerWithCallback(String peerId, String message, RKConfRequestCallBack callBack) {
        // Same guards as sendCustomMessageWithCallback, so callBack is skipped entirely when not
        // joined.
        if (!inRoom) {
            return;
        }
        if (this.engine == null) {
            return;
        }
        this.engine.sendCustomMessage(peerId, message, callBack);
    }

    /**
     * Builds {"mediaOperate":{"op":op,"type":type}} and broadcasts it; the local mute methods call
     * it only after the engine reported success.
     */
    public final void sendMediaOperate(int op, String type) {
        try {
            JSONObject mediaOperate = new JSONObject();
            mediaOperate.put("op", op); //0关闭，1开启
            mediaOperate.put("type", type); //audio音频，video视频
            JSONObject object = new JSONObject();
            object.put("mediaOperate", mediaOperate);
            sendCustomMessage(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the recording status with the current account's puid as recordUid; JSON errors
     * are printed and nothing is sent.
     */
    public void sendRecordStatus(int status) {
        try {
            JSONObject object = new JSONObject();
            JSONObject recordStatus = new JSONObject();
            recordStatus.put("status", status);
            recordStatus.put("recordUid", AccountManager.getInstance().getAccount().getPuid());
            object.put("recordStatus", recordStatus);
            sendCustomMessage(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendRecordStatus, but addressed to a single uid.
     */
    public void sendRecordStatusToPeer(int status, int uid) {
        try {
            JSONObject object = new JSONObject();
            JSONObject recordStatus = new JSONObject();
            recordStatus.put("status", status);
            recordStatus.put("recordUid", AccountManager.getInstance().getAccount().getPuid());
            object.put("recordStatus", recordStatus);
            sendMessageToPeer(uid + "", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the local device state to one peer. Camera status 1 maps to videoStatus 0, and its
     * absence to 1; mic status 2 maps to audioStatus 0; call status 8 maps to op 1. Nothing is
     * sent when no local entry exists.
     */
    public void sendDeviceStatusToPeer(int uid) {
        try {
            UserStatusData user = ConferenceUserManager.getInstance().findByUid(ConferenceUserManager.getInstance().localUid);
            if (user != null) {
                JSONObject object = new JSONObject();
                JSONObject deviceState = new JSONObject();
                // Example: a local user carrying only status 2 gives videoStatus 1, audioStatus 0
                // and userCallStatus op 0.
                int cameraStatus = user.containStatus(1) ? 0 : 1;
                int micStatus = user.containStatus(2) ? 0 : 1;
                int volumeStatus = user.containStatus(8) ? 1 : 0;
                deviceState.put("videoStatus", cameraStatus); //0 关闭 1开启
                deviceState.put("audioStatus", micStatus); //0 关闭 1开启

                JSONObject userCallStatus = new JSONObject();
                userCallStatus.put("op", volumeStatus);
                userCallStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());

                // userCallStatus is nested inside the device state here, whereas sendCallStatus
                // sends it at the top level.
                deviceState.put("userCallStatus", userCallStatus);

                JSONObject userDevStatus = new JSONObject();
                userDevStatus.put("userDevStatus", deviceState);

                String message = userDevStatus.toString();
                sendMessageToPeer(uid + "", message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * All engine events translated by EngineEventCallback go to this listener; replacing it
     * redirects them from then on.
     */
    public void setOnlineCourseListener(MeetingEventHandler listener) {
        this.listener = listener;
    }

    /**
     * 请求屏幕录制
     */
    public void requestScreenCapture(Activity activity) {
        // Requires an active room. On API 26 and above, DesktopShareService is started as a
        // foreground service before the system permission dialog is requested, because media
        // projection on newer Android versions needs a running foreground service. The result
        // arrives in the activity's onActivityResult with REQUEST_CODE_SCREEN_CAPTURE.
        if (!inRoom) {
            CxToast.makeText(appContext, appContext.getString(R.string.course_online_enter_tip)).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent i = new Intent(activity, DesktopShareService.class);
            activity.startForegroundService(i);
        }
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
    }

    /**
     * 停止屏幕共享
     */
    public void stopScreenShare(Context context) {
        // Stops publishing the share, clears the local share entry identified by offsetLocalUid,
        // and on API 26 and above stops the foreground service that requestScreenCapture started.
        shareScreen(false, null);
        ConferenceUserManager.getInstance().clearScreenShareIfUid(ConferenceUserManager.getInstance().offsetLocalUid);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.stopService(new Intent(context, DesktopShareService.class));
        }
    }

    /**
     * 摄像头切换
     */
    public void switchCamera() {
        // Does nothing when there is no local entry or the local camera is off (status 1).
        // Otherwise it asks for the camera opposite to frontCamera, flips the flag only on
        // success, and toasts which camera is now in use.
        final UserStatusData user = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (user == null || user.containStatus(1)) {
            return;
        }
        if (this.engine != null) {
            RKConfConstants.CameraDevice cd =
                    frontCamera ? RKConfConstants.CameraDevice.BACK : RKConfConstants.CameraDevice.FRONT;
            boolean changeResult = this.engine.changeCameraId(cd);
            if (changeResult) {
                frontCamera = !frontCamera;
                String tip = appContext.getString(R.string.course_online_switch_front_camera);
                if (!frontCamera) {
                    tip = appContext.getString(R.string.course_online_switch_back_camera);
                }
                CxToast.makeText(appContext, tip).show();
            } else {
                CxToast.makeText(appContext, appContext.getString(R.string.course_online_switch_failed)).show();
            }
        }
    }

    /**
     * The background job rebuilds ConferenceUserManager from members. The completion callback then
     * walks the list: status 4 reports a share tile, a missing status 2 subscribes audio, and a
     * missing status 1 subscribes video into a container. Afterwards it notifies observers and
     * runs loginAction on handler 50 ms later. Errors from the job are ignored.
     */
    public void loadMembers(final List<ConfUserEntity> members,
                            final MeetingEventHandler listener,
                            final LoginAction loginAction) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Object>() {
                    @Override
                    public Object doInBackground() {
                        // Existing entries go to backup before the update, so a null or empty
                        // members list leaves only what moveAllToBackup keeps.
                        ConferenceUserManager.getInstance().moveAllToBackup();
                        if (members != null && members.size() > 0)
                            for (ConfUserEntity user : members) {
                                ConferenceUserManager.getInstance().updateUserStatus(user, appContext);
                            }
                        return null;
                    }
                })
                .enqueue(new TaskCallback<Object>() {
                    @Override
                    public void onComplete(Object result) {
                        //显示成员视图
                        for (UserStatusData data : ConferenceUserManager.getInstance().getUserStatusList()) {
                            if (data == null) {
                                // The user list can contain null slots, which are skipped.
                                continue;// userStatusList中会有null出现
                            }
                            if (data.containStatus(4)) {
                                // The share tile id is the member uid plus uidOffset, so uid 1234
                                // becomes uidOffset + 1234 and stays separate from the camera tile
                                // 1234.
                                int shareTmpUid = ConferenceUserManager.uidOffset + data.mUid;
                                if (listener != null) {
                                    listener.onRemoteVideoStateChanged(shareTmpUid, 1, 6, 0);
                                }
                            }
                            if (!data.containStatus(2)) {
                                // A member without status 2 has an open mic, so their audio is
                                // subscribed and the listener gets audio state 4 with reason 6.
                                subscribeAudio(data.mUid + "", true);
                                if (listener != null)
                                    listener.onRemoteAudioStateChanged(data.mUid, 4, 6, 0);
                            }
                            if (!data.containStatus(1)) {
                                if (data.mView == null) {
                                    data.mView = new RelativeLayout(appContext);
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    data.mView.setLayoutParams(layoutParams);
                                }
                                // Marks the user's video subscription as enabled when the engine
                                // returns code 0, which lets muteRemoteVideo skip resubscribing
                                // later.
                                subscribeVideo(data, true, data.mView);
                            }
                        }
                        ConferenceUserManager.getInstance().notifyUserStatusChanged();// 通知用户资源状态变化
                        // loginAction applies the default media states only after the
                        // subscriptions and notification above have been issued.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loginAction != null) {
                                    loginAction.run();
                                }
                            }
                        }, 50);
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
    }

    /**
     * 截取指定成员视频
     *
     * @param uid
     * @param filePath
     */
    public void takeSnapshot(int uid, RKConfVideoSourceType rkConfVideoSourceType, String filePath) {
        // Ignored when not joined or without an engine; the result arrives asynchronously in
        // onSnapshotTaken and reaches the listener as onFileSaved.
        if (!inRoom) {
            return;
        }

        if (this.engine == null) {
            return;
        }
        this.engine.takeSnapshot(uid + "", rkConfVideoSourceType, filePath);
    }

    /**
     * Clears the engine, inRoom and sdkInitialized together.
     */
    public void destroyEngine() {
        // Because sdkInitialized becomes false, the next joinMeeting will always go through
        // initEngine again.
        if (this.engine != null) {
            this.engine.unInit();
        }
        this.engine = null;
        inRoom = false;
        sdkInitialized = false;
    }

    /**
     * Returns false without an engine or with a null model, and updates speakerMode only when the
     * engine reports success.
     */
    public boolean setSpeakerMode(RKConfConstants.AudioSpeakModel audioSpeakModel) {
        if (this.engine != null && audioSpeakModel != null) {
            boolean result = this.engine.setOrSwitchSpeaker(audioSpeakModel);
            if (result) {
                speakerMode = audioSpeakModel;
            }
            return result;
        }
        return false;
    }

    /**
     * The callbacks are empty; the room closing reaches the listener only through the
     * RoomState.CLOSE event in onRoomStateChange.
     */
    public void closeRoom() {
        if (this.engine == null) {
            return;
        }
        this.engine.closeRoom(new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }

            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {

            }
        });
    }

    /**
     * puid, username, zaldaviaToken, channel and handler must already be set, which joinMeeting
     * does before calling this. The engine singleton is fetched and pointed at the root host, and
     * inRoom is cleared. Then init runs asynchronously. Success enables dual streams, selects the
     * front camera, registers EngineEventCallback and posts joinRoom2. Failure posts onJoinError
     * with the init error code.
     */
    public void initEngine() {
        //打开调试模式
        ZalveToConferenceEngine.setDebug(true);
        engine = ZalveToConferenceEngine.getInstance(this.appContext);
        String rootHost = "https://meeting.example/ ";
        engine.setRootHost(rootHost);

        inRoom = false;

        engine.init(puid, username, zaldaviaToken, new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }


            @Override
            public void onSuccess(Object result) {
                // The event callback is registered before joinRoom2 is posted, so the onJoinedRoom
                // event for that join already has a receiver.
                sdkInitialized = true;
                engine.enableDualStreamMode(true);
                engine.setCameraId(RKConfConstants.CameraDevice.FRONT);
                engine.setRKConfEventCallBack(new EngineEventCallback());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        joinRoom2(channel);
                    }
                });
            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
                // The failure code and description are only logged here; the listener gets the
                // numeric code through onJoinError.
                String message = String.format("初始化失败, 错误码为：%d, 原因说明：%s", rkConfErrorCode.getCode(), rkConfErrorCode.getDescription());
                LogFacade.createWriter().info(TAG, "------createInstance()------" + message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onJoinError(rkConfErrorCode.getCode());
                        }
                    }
                });
            }
        });
    }

    /**
     * onSelfJoined enables this with interval 2; the resulting reports arrive in onActiveSpeaker.
     */
    public void enableVolumeIndication(boolean enable, int reportInterval) {
        if (this.engine != null) {
            this.engine.enableAudioVolumeIndication(enable, reportInterval);
        }
    }

    /**
     * Skips the logged-in account's own id so the local voice is never subscribed back.
     */
    public void subscribeAudio(String uniqueUser, boolean enable) {
        if (TextUtils.equals(uniqueUser, AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }
        if (this.engine != null) {
            this.engine.enableSubscribeAudioStream(uniqueUser, enable);
        }
    }

    /**
     * Skips the local share id (offsetLocalUid) and the account's own puid, so the local screen
     * share is never pulled back.
     */
    public void subscribeShare(String uniqueUser, boolean enable, ViewGroup showVideoView) {
        if (TextUtils.equals(uniqueUser, ConferenceUserManager.getInstance().offsetLocalUid + ""))// 自己不拉
            return;
        if (TextUtils.equals(uniqueUser, AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }
        if (this.engine != null) {
            this.engine.enableSubscribeShareStream(uniqueUser, enable, showVideoView, ZalveToRTCEngineScalingType.SCALE_ASPECT_FIT);
        }
    }

    /**
     * Skips the local account. The stream is shown in showVideoView with aspect-fit scaling.
     * enableSubscriberVideo is set only when enabling succeeds with code 0, and the code is logged
     * whenever the engine returns one.
     */
    public void subscribeVideo(final UserStatusData data, boolean isEnable, ViewGroup showVideoView) {
        if (TextUtils.equals(data.mUid + "", AccountManager.getInstance().getAccount().getPuid())) {
            return;
        }

        RKConfErrorCode rkConfErrorCode = engine.enableSubscribeVideoStream(data.mUid + "", isEnable, showVideoView, ZalveToRTCEngineScalingType.SCALE_ASPECT_FIT);
        if(rkConfErrorCode!=null){
            if(rkConfErrorCode.getCode()==0&&isEnable){
                data.setEnableSubscriberVideo(true);
            }
            LogFacade.createWriter().info(TAG, "-----enableSubscribeVideoStream-----" + "rkConfErrorCode==" + rkConfErrorCode
                    .toString());
        }


    }

    /**
     * Falls back to SPEAKER when there is no engine, whereas getCurrentSpeakerMode returns null in
     * that case.
     */
    public RKConfConstants.AudioSpeakModel getSpeakerMode() {
        if (this.engine == null) {
            return RKConfConstants.AudioSpeakModel.SPEAKER;
        }
        return engine.getCurrSpeakerMode();
    }

    /**
     * Stores every parameter and the handler first, since the engine paths read them. The engine
     * is initialized when the SDK is not yet initialized or when the puid differs from the stored
     * one. Otherwise the existing engine joins the channel directly. Example: a second call with
     * the same puid after a successful init goes straight to joinRoom2.
     */
    public void joinMeeting(String channel,
                            int memberRole,
                            String zaldavia_token,
                            String puid, String username,
                            int defaultAudio,
                            int defaultVideo,
                            int defaultShared,
                            Handler handler) {
        this.channel = channel;
        this.memberRole = memberRole;
        this.zaldaviaToken = zaldavia_token;
        this.audioStatus = defaultAudio;
        this.videoStatus = defaultVideo;
        this.screenStatus = defaultShared;
        this.handler = handler;
        if ((!sdkInitialized || !TextUtils.equals(puid, this.puid))) {
            this.puid = puid;
            this.username = username;
            initEngine();
        } else {
            this.puid = puid;
            this.username = username;
            joinRoom2(channel);
        }
    }

    /**
     * The success callback is empty because joining completes through the onJoinedRoom event. A
     * failure posts onJoinError with the engine code on handler. MEETING_ONGOING_HASEXIST only
     * gets a different log line.
     */
    public void joinRoom2(String channel) {
        if (this.engine == null) {
            return;
        }
        engine.joinRoom(channel, new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress) {

            }


            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
                final int code = rkConfErrorCode.getCode();
                if (RKConfErrorCode.MEETING_ONGOING_HASEXIST.getCode() == code) {
                    LogFacade.createWriter().info(TAG, "------joinRoom()------" + "加入会议室失败，请重新登录。");
                } else {
                    String message = String.format("加入会议室失败, 错误码为：%d, 原因说明：%s", code, rkConfErrorCode.getDescription());
                    LogFacade.createWriter().info(TAG, "------joinRoom()------" + message);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onJoinError(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on handler after the engine reports the join. It records the current audio route, sets
     * inRoom, starts speaker volume reports, resets the camera flag and makes sure the local user
     * has a UserStatusData with a centered container. A member with role 3 is registered as a
     * spectator. The listener is then told onRecordStop.
     */
    public void onSelfJoined() {
        if (this.engine == null) {
            return;
        }
        // 记录当前扬声器、听筒状态
        speakerMode = engine.getCurrSpeakerMode();
        inRoom = true;
        // 开启监听是否有人说话
        enableVolumeIndication(true, 2);
        frontCamera = true;

        // 显示自己
        UserStatusData local = ConferenceUserManager.getInstance().findByUid(ConferenceUserManager.getInstance().localUid);
        // A new local entry is created with its container and added to the manager; the next block
        // covers an existing entry that has no view yet.
        if (local == null) {
            RelativeLayout view = new RelativeLayout(this.appContext);
            local = new UserStatusData(ConferenceUserManager.getInstance().localUid, view);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            local.mView.setLayoutParams(layoutParams);
            ConferenceUserManager.getInstance().addUserStatusData(local);
        }
        if (local.mView == null) {
            local.mView = new RelativeLayout(this.appContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            local.mView.setLayoutParams(layoutParams);
        }
        // Role 3 members are added as spectators, and the local entry takes the role that
        // ConferenceUserManager holds for the account's puid.
        if (memberRole == 3) {
            ConferenceUserManager.getInstance().addSpectator(ConferenceUserManager.getInstance().localUid + "");
            local.setRole(ConferenceUserManager.getRoleByPuid(AccountManager.getInstance().getAccount().getPuid()));
        }
        if (this.listener != null) {
            this.listener.onRecordStop();
        }
    }

    /**
     * Inner class, so every event reads the outer wrapper's listener, handler and channel; join,
     * close and init-related paths are posted to handler, while the others call the listener on
     * the engine's calling thread.
     */
    public class EngineEventCallback implements RKConfEventCallBack {

        @Override
        public void onRoomError(RKConfErrorCode rkConfErrorCode) {
            LogFacade.createWriter().traced().info(TAG, String.format("RKConfEventCallBackImpl--onRoomError--errorCode=%s", rkConfErrorCode.toString()));
            // Only JOIN_ROOM_FAILED reaches the listener, as onJoinError; every other error code
            // falls into an empty branch and is only logged above.
            if (RKConfErrorCode.JOIN_ROOM_FAILED.getCode() == rkConfErrorCode.getCode()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onJoinError(RKConfErrorCode.JOIN_ROOM_FAILED.getCode());
                        }
                    }
                });
            } else if (RKConfErrorCode.AUDIO_UNMUTE_FAILED.getCode() == rkConfErrorCode.getCode()) {//开启音频

            } else if (RKConfErrorCode.AUDIO_MUTE_FAILED.getCode() == rkConfErrorCode.getCode()) {//关闭音频

            } else if (RKConfErrorCode.AUDIO_SUBSCRIBE_OPEN_FAILED.getCode() == rkConfErrorCode.getCode()) {//开启成员音频

            } else if (RKConfErrorCode.AUDIO_SUBSCRIBE_CANCEL_FAILED.getCode() == rkConfErrorCode.getCode()) {//取消成员音频

            } else if (RKConfErrorCode.CAMERA_OPEN_FAILED.getCode() == rkConfErrorCode.getCode()) {//开启发布视频

            } else if (RKConfErrorCode.CAMERA_CLOSE_FAILED.getCode() == rkConfErrorCode.getCode()) {//关闭发布视频

            } else if (RKConfErrorCode.CAMERA_SUBSCRIBE_OPEN_FAILED.getCode() == rkConfErrorCode.getCode()) {//开启成员视频

            } else if (RKConfErrorCode.CAMERA_SUBSCRIBE_CANCEL_FAILED.getCode() == rkConfErrorCode.getCode()) {//关闭成员视频

            } else if (RKConfErrorCode.SHARE_START_FAILED.getCode() == rkConfErrorCode.getCode()) {//开启发布共享视频

            } else if (RKConfErrorCode.SHARE_CLOSE_FAILED.getCode() == rkConfErrorCode.getCode()) {//关闭发布共享视频

            } else if (RKConfErrorCode.SHARE_SUBSCRIBE_OPEN_FAILED.getCode() == rkConfErrorCode.getCode()) {//开启成员共享视频

            } else if (RKConfErrorCode.SHARE_SUBSCRIBE_CANCEL_FAILED.getCode() == rkConfErrorCode.getCode()) {//关闭成员共享视频

            } else if (RKConfErrorCode.CAMERA_CHANGE_FAILED.getCode() == rkConfErrorCode.getCode()) {//切换摄像头

            } else if (RKConfErrorCode.NO_NETWORK.getCode() == rkConfErrorCode.getCode()) {//本地没有网络

            } else {//其它错误

            }
        }

        /**
         * 加入会议室回调
         *
         * @param members
         */
        @Override
        public void onJoinedRoom(final List<ConfUserEntity> members) {
            // Posted to handler so that onSelfJoined and loadMembers run on that thread, in that
            // order, before the LoginAction applies the default media states.
            LogFacade.createWriter().info(TAG, String.format("RKConfEventCallBackImpl--onJoinedRoom"));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSelfJoined();
                    loadMembers(members, listener, new LoginAction() {
                        @Override
                        public void run() {
                            // All conditions must hold for the lock-all toast: the local user is
                            // not a manager, everyone is muted with self-unmute forbidden, all
                            // video is closed with self-video forbidden, and both defaults ask for
                            // audio and video on. No default states are applied in that case.
                            if (!ConferenceUserManager.isManagerRole(ConferenceUserManager.getRoleByPuid(ConferenceUserManager.getInstance().localUid + ""))
                                    && (CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0)
                                    && (CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0)
                                    && (audioStatus == 1 && videoStatus == 1)) {
                                CxToast.makeText(appContext
                                        , appContext.getString(R.string.course_online_teacher_lock_all)).show();
                            } else {
                                // The camera is opened only when the default video state is 1;
                                // muteLocalVideo(false) publishes it.
                                if (videoStatus == 1)
                                    LessonOnlineManager.getInstance(appContext).muteLocalVideo(videoStatus == 0);// 使用默认视频状态
                                if (!ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {// 非管理员
                                    // With memberIntoMute 2, a joining non-manager whose audio
                                    // default is on stays muted when the user list already has
                                    // more than 6 entries. Example: 7 entries set audioStatus to 0
                                    // and show a toast, while 6 entries open the mic.
                                    if (CourseOnlineConfig.memberIntoMute == 2) {
                                        if (audioStatus == 1 && ConferenceUserManager.getInstance().getUserStatusList().size() > 6) {
                                            audioStatus = 0;

                                            CxToast.makeText(
                                                    appContext
                                                    , appContext.getString(R.string.course_online_teacher_has_mute_voice)
                                            ).show();
                                        } else {
                                            if (audioStatus == 1)
                                                LessonOnlineManager.getInstance(appContext).tryMuteLocalAudio(audioStatus == 0, false);// 使用默认音频状态
                                        }
                                    } else if (CourseOnlineConfig.memberIntoMute == 0) {
                                        // With memberIntoMute 0, non-managers only get the toast
                                        // and their mic stays as it is; any other value opens the
                                        // mic when the default is 1.
                                        CxToast.makeText(
                                                appContext
                                                , appContext.getString(R.string.course_online_teacher_has_mute_voice)
                                        ).show();
                                    } else if (audioStatus == 1)
                                        LessonOnlineManager.getInstance(appContext).tryMuteLocalAudio(audioStatus == 0, false);// 使用默认音频状态
                                } else {
                                    // Managers always follow their audio default, without the
                                    // room-size or memberIntoMute checks.
                                    if (audioStatus == 1)
                                        LessonOnlineManager.getInstance(appContext).tryMuteLocalAudio(audioStatus == 0, false);// 使用默认音频状态
                                }
                            }
                            // A default share state of 1 hands the current foreground activity to
                            // LessonOnlineManager.
                            if (screenStatus == 1)
                                LessonOnlineManager.getInstance(appContext).onActivityForeground(AppLifecycleManager.getInstance().getCurrentActivity());
                        }
                    });
                }
            });

        }

        @Override
        public void onRoomMemberStateChange(String uniqueUser, RKConfConstants.UserState userState, String opeUser) {
            // Ignores events without a user id. The branches map engine states onto listener
            // callbacks. Numeric ids are parsed with -1 as the fallback, and negative results are
            // dropped, so non-numeric ids never reach uid-based callbacks.
            LogFacade.createWriter().info(TAG, String.format("onRoomMemberStateChange--enter, uniqueUser=%s, userState=%s", uniqueUser, userState.toString()));
            if (TextUtils.isEmpty(uniqueUser)) {
                return;
            }
            if (userState == RKConfConstants.UserState.JOIN) {
                MeetRtmMember remoteMember = new MeetRtmMember(uniqueUser, channel);
                if (listener != null) {
                    listener.onMemberJoinedChannel(remoteMember, channel);
                }
            } else if (userState == RKConfConstants.UserState.LEAVE) {
                // LEAVE first reports the member's share tile offline if they were the current
                // screen sharer, so the share view is removed before the member-left callback.
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                int shareTmpId = ConferenceUserManager.uidOffset + uid;
                if (ConferenceUserManager.getInstance().isCurrentScreenShare(shareTmpId)) {
                    if (listener != null) {
                        listener.onUserOffline(shareTmpId, 0);
                    }
                }

                MeetRtmMember remoteMember = new MeetRtmMember(uniqueUser, channel);
                if (listener != null) {
                    listener.onMemberLeftChannel(remoteMember, channel);
                }

            } else if (userState == RKConfConstants.UserState.BEKICKOUT) {
                // A kick is turned into the same kickMember JSON the listener receives as a text
                // message, with the operator as the sender, so it takes the custom-message path.
                TextRtmMessage data = new TextRtmMessage();
                String test = buildKickJson(uniqueUser);
                data.setText(test);
                if (listener != null) {
                    listener.onMessageReceived(data, opeUser);
                }
            } else if (userState == RKConfConstants.UserState.PUBLISH_AUDIO) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                // Audio is subscribed only for camera users, not share ids; the listener gets
                // state 4 with reason 6 for publish, and state 3 with reason 5 for unpublish
                // below.
                if (!ConferenceUserManager.isScreenShareUid(uid)) {
                    subscribeAudio(uniqueUser, true);
                }
                if (listener != null)
                    listener.onRemoteAudioStateChanged(uid, 4, 6, 0);
            } else if (userState == RKConfConstants.UserState.UNPUBLISH_AUDIO) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                if (!ConferenceUserManager.isScreenShareUid(uid)) {
                    subscribeAudio(uniqueUser, false);
                }
                if (listener != null)
                    listener.onRemoteAudioStateChanged(uid, 3, 5, 0);
            } else if (userState == RKConfConstants.UserState.PUBLISH_VIDEO_CAMERA) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                if (listener != null) {
                    // Camera publish reports state 1 with reason 6, and unpublish reports state 0
                    // with reason 5, on the plain uid.
                    listener.onRemoteVideoStateChanged(uid, 1, 6, 0);// 打开视频
                }
            } else if (userState == RKConfConstants.UserState.UNPUBLISH_VIDEO_CAMERA) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                if (listener != null) {
                    listener.onRemoteVideoStateChanged(uid, 0, 5, 0);// 关闭视频
                }
            } else if (userState == RKConfConstants.UserState.PUBLISH_VIDEO_SHARE) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                // Share streams use the offset id, for example uid 1234 becomes uidOffset + 1234,
                // so they appear as a separate remote video.
                int shareTmpId = uid + ConferenceUserManager.uidOffset;
                if (listener != null) {
                    listener.onRemoteVideoStateChanged(shareTmpId, 1, 6, 0);// 打开共享视频
                }
            } else if (userState == RKConfConstants.UserState.UNPUBLISH_VIDEO_SHARE) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                int shareTmpId = uid + ConferenceUserManager.uidOffset;
                if (listener != null) {
                    listener.onRemoteVideoStateChanged(shareTmpId, 0, 5, 0);// 关闭共享视频
                }
            }
        }

        @Override
        public void onRoomStateChange(RKConfConstants.RoomState roomState, String uniqueUser) {
            // An interruption reports quality 6 both ways and a resume reports 3, with uid 0 for
            // the local link. Room close reaches the listener as onMuteAll. Room-wide mute and
            // unmute become the text messages "muteAudioAll" and "unmuteAudioAll" from uniqueUser.
            if (roomState == RKConfConstants.RoomState.INTERRUPTED) {
                if (listener != null) {
                    listener.onNetworkQuality(0, 6, 6);
                }
            } else if (roomState == RKConfConstants.RoomState.RESUME) {
                if (listener != null) {
                    listener.onNetworkQuality(0, 3, 3);
                }
            } else if (roomState == RKConfConstants.RoomState.CLOSE) {
                // Posted to handler like the other paths that can change the screen, unlike the
                // direct listener calls in the other branches.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMuteAll();
                        }
                    }
                });
            } else if (roomState == RKConfConstants.RoomState.AUDIO_MUTE) {
                TextRtmMessage data = new TextRtmMessage();
                data.setText("muteAudioAll");
                MeetRtmMember remoteMember = new MeetRtmMember(uniqueUser, channel);
                if (listener != null) {
                    listener.onMessageReceived(data, remoteMember);
                }
            } else if (roomState == RKConfConstants.RoomState.AUDIO_UNMUTE) {
                TextRtmMessage data = new TextRtmMessage();
                data.setText("unmuteAudioAll");
                MeetRtmMember remoteMember = new MeetRtmMember(uniqueUser, channel);
                if (listener != null) {
                    listener.onMessageReceived(data, remoteMember);
                }
            }
        }

        /**
         * 云流状态同步
         *
         * @param uniqueUser
         * @param rkConferenceEngineMediaType
         * @param rkConferenceEngineVideoState
         */
        @Override
        public void onVideoStateChanged(String uniqueUser, RKConfConstants.RKConferenceEngineMediaType rkConferenceEngineMediaType, RKConfConstants.RKConferenceEngineVideoState rkConferenceEngineVideoState) {
        }

        /**
         * No-op; audio changes come to this class through onRoomMemberStateChange instead.
         */
        @Override
        public void onAudioStateChanged(String uniqueUser, RKConfConstants.RKConferenceEngineAudioState rkConferenceEngineAudioState) {

        }

        /**
         * 自定义消息回调
         *
         * @param fromUser
         * @param toUser
         * @param message
         */
        @Override
        public void onCustomMessage(String fromUser, String toUser, String message) {
            // Empty messages are dropped. A non-empty toUser marks a peer message, which the
            // listener gets with the sender id as a string. An empty toUser marks a room message,
            // delivered with a MeetRtmMember for the current channel, matching the empty target
            // used by sendCustomMessage.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            TextRtmMessage data = new TextRtmMessage();
            data.setText(message);
            if (listener != null) {
                if (!TextUtils.isEmpty(toUser)) {
                    listener.onMessageReceived(data, fromUser);
                } else {
                    MeetRtmMember remoteMember = new MeetRtmMember(fromUser, channel);
                    listener.onMessageReceived(data, remoteMember);
                }
            }
        }

        @Override
        public void onRepeatLogin() {
            // A login elsewhere is reported as connection state 3 with reason 8.
            if (listener != null) {
                listener.onConnectionStateChanged(3, 8);
            }
        }

        @Override
        public void onActiveSpeaker(String uniqueUser, int volume) {
            // Wraps one speaker into a single-element volume array with the volume clamped to
            // 0..255. For example, 300 becomes 255 and -5 becomes 0, while the unclamped value is
            // passed as the listener's second argument. Non-numeric or negative ids are ignored.
            LogFacade.createWriter().info(TAG, String.format("RKConfEventCallBackImpl--onActiveSpeaker--uniqueUser=%s, volume=%d", uniqueUser, volume));
            if (!TextUtils.isEmpty(uniqueUser)) {
                int uid = NumberUtils.toInt(uniqueUser, -1);
                if (uid < 0) {
                    return;
                }
                IRtcEngineEventHandler.AudioVolumeInfo[] speakers = new IRtcEngineEventHandler.AudioVolumeInfo[1];
                IRtcEngineEventHandler.AudioVolumeInfo current = new IRtcEngineEventHandler.AudioVolumeInfo();
                current.volume = volume;// 限制在0~255之间
                if (current.volume < 0)
                    current.volume = 0;
                if (current.volume > 255)
                    current.volume = 255;
                current.uid = uid;

                speakers[0] = current;
                if (listener != null) {
                    listener.onSpeakersVolume(speakers, volume, channel);
                }
            }
        }

        @Override
        public void onRtcStats(RTCEngineStatsEntity stats) {

        }

        /**
         * 云流回调， 网络变化
         *
         * @param uniqueUser
         * @param upStats
         * @param downStats
         */
        @Override
        public void onNetworkQuality(String uniqueUser, RKConferenceEngineQualityType upStats, RKConferenceEngineQualityType downStats) {
            // Forwards the engine's up and down quality values as they are, with the user id
            // parsed to an int.
            LogFacade.createWriter().d(TAG, "onNetWorkQuality------" + "txQuality====" + upStats.getValue() + "-----" + "rxQuality===" + downStats.getValue());
            if (listener != null) {
                listener.onNetworkQuality(NumberUtils.toInt(uniqueUser), upStats.getValue(), downStats.getValue());
            }
        }


        @Override
        public void onAudioRouteChanged(RKConfConstants.AudioSpeakModel audioSpeakModel) {
            // getAudioRouting also caches the new route in speakerMode before the numeric routing
            // is handed to the listener.
            LogFacade.createWriter().info(TAG, "----onAudioRouteChanged----" + audioSpeakModel.ordinal());
            if (listener != null) {
                listener.onAudioRouteChanged(getAudioRouting(audioSpeakModel));
            }
        }

        @Override
        public void onVideoSizeChanged(String uniqueUser, RKConfVideoSourceType rkConfVideoSourceType, int width, int height, int rotation) {
            // Screen-share sizes are reported on the offset id so they match the share tile; the
            // first listener argument is always null here.
            if (listener != null) {
                int uid = NumberUtils.toInt(uniqueUser);
                if (rkConfVideoSourceType == RKConfVideoSourceType.VIDEO_SOURCE_SCREEN_SHARE) {
                    uid += ConferenceUserManager.uidOffset;
                }
                listener.onVideoSizeChanged(null, uid, width, height, rotation);
            }
        }

        @Override
        public void onSnapshotTaken(String uniqueUser, RKConfVideoSourceType rkConfVideoSourceType, String filePath, int width, int height, int errCode) {
            // Uses the same offset rule as onVideoSizeChanged, so a snapshot taken from a share
            // stream reports the share tile id together with the engine's error code.
            if (listener != null) {
                int uid = NumberUtils.toInt(uniqueUser);
                if (rkConfVideoSourceType == RKConfVideoSourceType.VIDEO_SOURCE_SCREEN_SHARE) {
                    uid += ConferenceUserManager.uidOffset;
                }
                listener.onFileSaved(channel, uid, filePath, width, height, errCode);
            }
        }
    }


    /**
     * Always produces {"userRole":{"role":3}}; sendUserRole sends it to one peer.
     */
    public String buildRoleJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject userRoleObject = new JSONObject();
            userRoleObject.put("role", 3);
            object.put("userRole", userRoleObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns null without an engine, unlike getSpeakerMode.
     */
    public RKConfConstants.AudioSpeakModel getCurrentSpeakerMode() {
        if (this.engine != null) {
            return engine.getCurrSpeakerMode();
        }
        return null;
    }

    /**
     * Builds the kickMember payload with kickType 0, tipType 1, a fixed tip text and the kicked
     * user's id; onRoomMemberStateChange feeds it to the listener as a received message.
     */
    public String buildKickJson(String uniqueUser) {
        JSONObject kickMember = new JSONObject();
        JSONObject object = new JSONObject();
        try {
            kickMember.put("kickType", 0);
            kickMember.put("tip", "你已被教师移出课堂");
            kickMember.put("memberPuid", uniqueUser);
            kickMember.put("tipType", 1);
            object.put("kickMember", kickMember);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 获取课程成员数
     */
    public void syncMembers() {
        // Requires an active room and an engine. On success the current entries go to backup via
        // moveToBackup, and each member in the meeting info is re-applied in map order. The list
        // size is then reported and observers are notified. A result that is not MeetingInfoEntity
        // still reports the count, and failures are ignored.
        if (!inRoom) {
            return;
        } else {
            if (this.engine == null) {
                return;
            }
        }
        this.engine.syncConfInfo(new RKConfRequestCallBack() {
            @Override
            public void onProgress(RKHttpProgress rkHttpProgress1) {

            }

            /**
             * 同步会议信息成功回调
             * @param objectsuccess 获取云会议基本信息
             */
            @Override
            public void onSuccess(Object objectsuccess) {
                LogFacade.createWriter().info(TAG, "----getMembers()---onSuccess======");
                ConferenceUserManager.getInstance().moveToBackup();
                if (objectsuccess != null && objectsuccess instanceof MeetingInfoEntity) {
                    MeetingInfoEntity meetingInfoEntity = (MeetingInfoEntity) objectsuccess;
                    LinkedHashMap<String, ConfUserEntity> confUserEntityLinkedHashMap = meetingInfoEntity.getMemebers();
                    if (confUserEntityLinkedHashMap != null && !confUserEntityLinkedHashMap.isEmpty()) {
                        Set set = confUserEntityLinkedHashMap.keySet();
                        for (Object key : set) {
                            ConfUserEntity conferenceUser = confUserEntityLinkedHashMap.get(key);
                            ConferenceUserManager.getInstance().updateUserStatus(conferenceUser, appContext);
                        }
                    }
                }
                if (listener != null) {
                    listener.onMemberCountUpdated(ConferenceUserManager.getInstance().getUserStatusList().size());
                }
                ConferenceUserManager.getInstance().notifyUserStatusChanged();
            }

            @Override
            public void onFailed(RKConfErrorCode rkConfErrorCode) {
            }
        });
    }


    /**
     * Also overwrites the cached speakerMode as a side effect. SPEAKER maps to 4, BLUETOOTH to 5
     * and PHONE to 3, while HEADSET and any other model keep 0. For example, a headset route
     * reports 0 to onAudioRouteChanged.
     */
    public int getAudioRouting(RKConfConstants.AudioSpeakModel audioSpeakModel) {
        speakerMode = audioSpeakModel;

        int routing = 0;
        if (speakerMode == RKConfConstants.AudioSpeakModel.SPEAKER) {
            routing = 4;// 代表使用的是扬声器
        }else if(speakerMode == RKConfConstants.AudioSpeakModel.BLUETOOTH){
            routing = 5;// 代表使用的是蓝牙
        } else if (speakerMode == RKConfConstants.AudioSpeakModel.HEADSET) {

        } else if (speakerMode == RKConfConstants.AudioSpeakModel.PHONE) {
            routing = 3;// 代表使用的是听筒
        }
        LogFacade.createWriter().info(TAG, "----getRouting---routing======" + routing);
        return routing;
    }
}
