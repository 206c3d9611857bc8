/*
 * Wraps the ZalveTo meeting SDK for one process-wide meeting: it dials and hangs up through
 * ZalveToMeeting.zalveToMeetingManager, switches between speaker and earpiece audio, and places
 * the SDK's remote renderer into a LessonRootView. SDK events arrive on callStateCallback.
 * Call-state events are posted to mainHandler and turned into local state changes and listener
 * calls by handleCallState; the other events go straight to every registered MeetingStateListener.
 * setRootView must be called before a call connects or is left, because attachRemoteView and
 * leaveMeeting both use rootView. leaveMeeting reverses dialMeeting's effects: it restores normal
 * audio mode, empties the view, reports the meeting inactive and clears the static room data.
 */
package com.elnoren.mobile.conferenceys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.conferenceys.views.LessonRootView;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.ZalveToMeetingRole;
import com.calvodor.multiVoice.ZalveToMeetingType;
import com.calvodor.multiVoice.ZalveToVMRslType;
import com.calvodor.multiVoice.interfaces.ZalveToMeetingStateCallBack;
import com.calvodor.sdkbase.ZalveTo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会议管理
 */
public class MeetingManager {
    /**
     * Process-wide manager for the ZalveTo video meeting. Room id, invite code, transmit url and
     * manager flag are static, so they are shared by every instance.
     */
    public static final String TAG = "ElnoRenConference";
    /**
     * Filled lazily by getInstance, which keeps the Context given on first use for all later
     * calls.
     */
    public static MeetingManager instance;

    public Context context;

    /**
     * A copy-on-write list, so each notification loop walks a snapshot and a listener may remove
     * itself from inside a callback without breaking the loop.
     */
    public List<MeetingStateListener> listeners = new CopyOnWriteArrayList<MeetingStateListener>();
    public WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;
    public int smallWidth;
    public int smallHeight;
    public LessonRootView rootView;
    /**
     * Static; when it is set, dialMeeting keeps its screen on for the call.
     */
    public static RelativeLayout videoLayout;
    public int marginX;
    public int marginY;

    public int retryCount = 0;

    public int lastErrorCode = 0;
    public int lastState = 0;
    public int lastStateReason = 0;

    public boolean isSpeakerphoneEnabled = true;
    public boolean isScreenSharing = false;
    public boolean isInMeeting = false;
    public boolean isCameraPaused = false;
    //-1 无摄像头 0 单摄像头， 1 双摄像头
    public int cameraAvailability = -1;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that created this
     * manager; call-state handling runs there.
     */
    public Handler mainHandler = new Handler();

    public static String meetingRoomId;
    public static boolean isManagerUser;

    /**
     * Receives every SDK event for a dialled meeting. Only call-state events are re-posted to
     * mainHandler; control results, member changes, room-state changes and sync notices reach the
     * listeners directly on whatever thread the SDK calls from.
     */
    public ZalveToMeetingStateCallBack callStateCallback = new ZalveToMeetingStateCallBack() {
        @Override
        public void onCallStateCallback(final int state, final int stateReason) {
            // Posting keeps handleCallState, which touches views and audio, on mainHandler's
            // thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleCallState(state, stateReason);
                }
            });

        }

        @Override
        public void onConfControlResultCallBack(int action, int resultcode) {
            if (listeners != null && !listeners.isEmpty()) {
                for (MeetingStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onControlResult(action, resultcode);
                    }
                }
            }
        }

        @Override
        public void onConfMemberStateChangeCallBack(String account, int state) {
            if (listeners != null && !listeners.isEmpty()) {
                for (MeetingStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onMemberStateChange(account, state);
                    }
                }
            }
        }


        @Override
        public void onConfStateChangeCallBack(int state) {
            if (listeners != null && !listeners.isEmpty()) {
                for (MeetingStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onConfStateChange(state);
                    }
                }
            }
        }

        @Override
        public void onConfStateSYNCallBack() {
            if (listeners != null && !listeners.isEmpty()) {
                for (MeetingStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onConfStateSync();
                    }
                }
            }
        }
    };

    /**
     * 音量值
     */
    public int savedVolume = 0;

    public static String transmitUrl;
    public static String inviteCode;

    /**
     * 关闭扬声器
     */
    public void disableSpeaker() {
        // The flag is cleared first, so it reads false even if the audio calls below throw.
        // savedVolume is restored only while the speaker is on; it holds the level enableSpeaker
        // saved when it last turned the speaker on, or 0 if it never did.
        isSpeakerphoneEnabled = false;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null && am.isSpeakerphoneOn()) {
                //关闭扬声器
                am.setSpeakerphoneOn(false);
                //把声音设定成savedVolume大小
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 启用扬声器
     */
    public void enableSpeaker() {
        isSpeakerphoneEnabled = true;
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                // The communication mode is set on every call, whether or not the speaker is
                // already on; leaveMeeting later sets MODE_NORMAL back.
                am.setMode(AudioManager.MODE_IN_COMMUNICATION);

            }
            if (am != null && !am.isSpeakerphoneOn()) {
                // The current voice-call volume is saved before it is raised to the maximum, so
                // disableSpeaker can restore it. When the speaker is already on, nothing is saved
                // and the volume is left as is.
                savedVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                //打开扬声器
                am.setSpeakerphoneOn(true);
                //把声音设定成Max大小
                am.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first call builds the instance; later calls return the same object and ignore the
     * context passed in.
     */
    public static MeetingManager getInstance(Context context) {
        if (instance == null) {
            instance = new MeetingManager(context);
        }
        return instance;
    }


    public MeetingManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The small window is 80% of a third of the screen width, and its height is 4/3 of that
        // width: on a 1080 px wide screen this gives 0.8 * 1080 / 3 = 288 wide and 288 * 4 / 3 =
        // 384 high.
        smallWidth = (int) (0.8 * metrics.widthPixels / 3);
        smallHeight = smallWidth * 4 / 3;
        marginX = 30;
        marginY = 10;
    }

    /**
     * 添加会议状态回调监听器，注意要及时删除
     */
    public void addMeetingStateListener(MeetingStateListener listener) {
        // Nulls are skipped. The same listener added twice stays in the list twice and receives
        // each event twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public boolean hasMultipleCameras() {
        if (!hasCamera()) {
            return false;
        }
        // Uses the older Camera API count, so a device with the camera feature and only one camera
        // gives false.
        if (Camera.getNumberOfCameras() > 1) {
            return true;
        }
        return false;
    }

    public final void handleCallState(int state, int stateReason) {
        // Only states 1, 3 and 4 are acted on; any other state is dropped without telling
        // listeners. State 1 resets the per-call flags and the camera count.
        if (state == 1) {
            resetState("", true);
        } else {
            if (state == 3 || state == 4) {
                // 视频通话
                if (ZalveToMeetingType.MEETING_TYPE_VIDEO.getMeetingType() == 2) {
                    if (state == 3) {
                        enableSpeaker();
                        attachRemoteView();
                        if (listeners != null && !listeners.isEmpty()) {
                            for (MeetingStateListener listener : listeners) {
                                if (listener != null) {
                                    listener.onMeetingActiveChanged(true);
                                }
                            }
                        }
                    }
                }
                // States 3 and 4 are both passed on here, so on state 3 listeners get
                // onMeetingActiveChanged(true) before onCallStateChange.
                if (listeners != null && !listeners.isEmpty()) {
                    for (MeetingStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onCallStateChange(state, stateReason);
                        }
                    }
                }
            }
        }
    }

    public final void resetState(String account, boolean isVideoCall) {
        // Only the speaker flag is cleared; audio routing itself is not changed.
        isSpeakerphoneEnabled = false;
        isScreenSharing = false;
        isCameraPaused = false;
        // cameraAvailability becomes 1 with two or more cameras, 0 when the camera feature exists
        // but fewer than two are counted, and -1 with no camera. It is left unchanged when
        // isVideoCall is false.
        if (isVideoCall) {
            if (hasCamera()) {
                cameraAvailability = hasMultipleCameras() ? 1 : 0;
            } else {
                cameraAvailability = -1;
            }
        }
    }

    /**
     * 踢出会议成员
     *
     * @param meetingRoomId 会议号码
     * @param account       对象
     * @param isKick        是否踢人
     */
    public void kickMember(String meetingRoomId, String account, boolean isKick) {
        ZalveToMeeting.zalveToMeetingManager.kickOut(meetingRoomId, account, isKick);
    }

    /**
     * 设置主讲人
     *
     * @param mainLectureFlag true 设置 false 取消
     */
    public void setMainLecturer(String meetingRoomId, String account, boolean mainLectureFlag) {
        // The account is stored under MEETTING_MAIN_LECTURE_NUM before the SDK call. Passing
        // false, or calling leaveMeeting, removes that key. The same flag is then sent to
        // lookVideo for that account.
        if (mainLectureFlag) {
            SharedPrefsUtils.putString2(context, "MEETTING_MAIN_LECTURE_NUM", account);
        } else {
            SharedPrefsUtils.remove(context, "MEETTING_MAIN_LECTURE_NUM");
        }
        ZalveToMeeting.zalveToMeetingManager.lookVideo(meetingRoomId, account, mainLectureFlag);
    }

    /**
     * 禁言会议/解除禁言
     *
     * @param meetingRoomId      会议号码
     * @param isMuteMeetingAudio true 禁言，false 解除禁言
     */
    public void muteMeetingAudio(String meetingRoomId, boolean isMuteMeetingAudio) {
        ZalveToMeeting.zalveToMeetingManager.meetingMute(meetingRoomId, isMuteMeetingAudio);
    }

    /**
     * 发起视频会议
     */
    public void dialMeeting(final String roomId, boolean isManagerUser) {
        // videoLayout is static and may be null. The role comes from the isManagerUser parameter,
        // which shadows the static field and leaves it unchanged. The type and resolution are
        // fixed at video and 720, and callStateCallback receives every event of this call.
        if (videoLayout != null) {
            videoLayout.setKeepScreenOn(true);
        }
        ZalveToMeeting.zalveToMeetingManager.dial(roomId,
                isManagerUser ? ZalveToMeetingRole.RKMEETING_ROLE_HOST : ZalveToMeetingRole.RKMEETING_ROLE_GUEST,
                ZalveToMeetingType.MEETING_TYPE_VIDEO, ZalveToVMRslType.VIDEO_MEETING_RSL_720, callStateCallback);
    }

    /**
     * 挂断会议
     */
    public void leaveMeeting() {
        // Hangs up first, then returns audio to MODE_NORMAL, reversing the mode that enableSpeaker
        // set.
        ZalveToMeeting.zalveToMeetingManager.hangup();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setMode(AudioManager.MODE_NORMAL);
        }
        // rootView must have been set through setRootView, or this line throws.
        rootView.removeAllViews();
        if (listeners != null && !listeners.isEmpty()) {
            for (MeetingStateListener listener : listeners) {
                if (listener != null) {
                    listener.onMeetingActiveChanged(false);
                }
            }
        }
        // The static room fields are reset to empty strings, not null, so getMeetingRoomId returns
        // an empty string after leaving.
        meetingRoomId = "";
        transmitUrl = "";
        inviteCode = "";
        isManagerUser = false;
        SharedPrefsUtils.remove(context, "MEETTING_MAIN_LECTURE_NUM");
    }

    /**
     * 将指定会议成员静音/取消静音
     *
     * @param meetingRoomId 会议室号码
     * @param account       指定会议成员号码
     * @param muteType      禁言类型
     * @param isMute        true 开启静音  false 取消静音
     */
    public void muteMember(String meetingRoomId, boolean isMute, ZalveToMeetingMuteType muteType, String account) {
        ZalveToMeeting.zalveToMeetingManager.mute(meetingRoomId, isMute, muteType, account);
    }



    /**
     * 自己停止推送视频或恢复推流视频
     */
    public void setSelfVideoMuted(String meetingRoomId, boolean isMuteMeetingVideo) {
        // Targets the local user's own account from ZalveTo.getUserName(), through the same
        // lookVideo call that setMainLecturer uses.
        ZalveToMeeting.zalveToMeetingManager.lookVideo(meetingRoomId, ZalveTo.getUserName(), isMuteMeetingVideo);
    }


    /**
     * 添加远端视频播放窗口
     */
    public final void attachRemoteView() {
        // Any earlier renderer is removed first, so repeated state-3 events do not stack views. If
        // the SDK has no remote renderer yet, rootView is left empty.
        rootView.removeAllViews();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The renderer is centred inside rootView at its own wrap-content size.
        lp.gravity = Gravity.CENTER;
        if (ZalveToMeeting.zalveToMeetingManager.getRemoteRenderer() != null) {
            rootView.setSurfaceView(ZalveToMeeting.zalveToMeetingManager.getRemoteRenderer(), lp);
        }
    }

    /**
     * 移除 会议状态监听
     */
    public void removeMeetingStateListener(MeetingStateListener listener) {
        if (listener != null) {
            // Removes one occurrence only, so a listener added twice needs two removals.
            listeners.remove(listener);
        }
    }

    public static String getMeetingRoomId() {
        return meetingRoomId;
    }

    public void setMeetingRoomId(String meetingRoomId) {
        // Although this is an instance method, it writes the static field, so the new id is seen
        // through every instance and through getMeetingRoomId.
        this.meetingRoomId = meetingRoomId;
    }

    public static void setTransmitUrl(String url) {
        transmitUrl = url;
    }

    public static void setInviteCode(String code) {
        inviteCode = code;
    }

    public static void setManagerUser(boolean isManager) {
        isManagerUser = isManager;
    }

    public void setRootView(LessonRootView rootView) {
        this.rootView = rootView;
    }
}
