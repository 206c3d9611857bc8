/*
 * Runs one online class session on the Agora RTC engine and RTM messaging client. setConfig stores
 * the app ID, tokens, channel name and lock states. initRtcEngine then creates the engine and
 * joins the media channel, and the initRtmClient variants log in and join the course, group,
 * wait-room and middle-page channels, all named from the same channel name. Mic and camera changes
 * go through setClientRole, so the user is a broadcaster only while publishing; each change is
 * copied into ConferenceUserManager's status flags and announced on the main channel. Screen
 * sharing, RTMP pushing with a shared LiveTranscoding layout, and log zipping and upload sit
 * beside this, and SDK events go to the one MeetingEventHandler.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Observer;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.common.service.CommonNotificationService;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.mobile.conferencesw.system.DesktopShareService;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.ZipUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.AppConfig;
import com.gartetor.util.FileUtils;
import com.gartetor.util.NumberUtils;

import conference.MeetingService;
import appinfo.AppInfo2;
import callback.MessageCallback;
import app.event.ChannelEvent;
import app.meeting.MeetingEventHandler;
import app.meeting.RtcConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import modules.ModuleRegistry;
import task.JobFactory;
import task.TaskCallback;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcConnection;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.ScreenCaptureParameters;
import io.agora.rtc2.live.LiveTranscoding;
import io.agora.rtc2.video.SegmentationProperty;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtc2.video.VirtualBackgroundSource;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmChannelMemberCount;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineCourseRtcManager {
    /**
     * Log tag for most log calls in this class; several calls pass other literal tags instead, so
     * searching logs by this tag alone misses some lines.
     */
    public static final String TAG = "AgroManager";

    /**
     * Frame rate requested for screen capture in startScreenCapture, next to the fixed 720-pixel
     * capture width.
     */
    public static final int SCREEN_FRAME_RATE = 24;
    /**
     * When shareType equals either key, the session is a casting session. initRtcEngine joins with
     * shareUid and returns before preview and mute policy. Screen capture publishes on the main
     * connection and shows a notification instead of starting the foreground service and a second
     * connection.
     */
    public static final String SIDE_SCREEN_KEY = "sideScreen";
    public static final String MAIN_SCREEN_KEY = "mainScreen";
    public static final int ROLE_ONE = 1;

    /**
     * Cap on users in liveTranscoding. addUserToLiveTranscoding refuses a new user once four are
     * present, and updateLiveUserView lays out at most two rows of two.
     */
    public static final int MAX_TRANSCODING_USERS = 4;
    /**
     * Encoder size that observeUserStatus restores when exactly one roster entry has video on.
     */
    public static final VideoEncoderConfiguration.VideoDimensions DEFAULT_VIDEO_DIMENSIONS = new VideoEncoderConfiguration.VideoDimensions(1920, 1080);
    public static final Integer DEFAULT_ROLE_ID = 3;

    /**
     * Single messaging client shared by every channel below. The initRtmClient variants create it
     * on first use, and releaseRtm logs it out and releases it together with its channels.
     */
    public RtmClient rtmClient;
    public RtmChannel mainChannel; //课堂频道
    /**
     * Joined after the main channel succeeds, under channelName + "group". Help, discussion,
     * call-status and record-status messages are sent here.
     */
    public RtmChannel groupChannel; //课堂+描述
    /**
     * Named channelName + "waitRoom". Only managers join it, and only when the wait room is on;
     * its member list fills the contact list in refreshWaitRoomMembers.
     */
    public RtmChannel waitRoomChannel; //等待室频道
    /**
     * Named channelName + "middlePage". joinMiddlePageChannel creates it only while it is null, so
     * repeated init calls don't create duplicates.
     */
    public RtmChannel middleChannel; //获取老师来了状态+描述
    /**
     * Created with a caller-supplied listener in joinLiveChannel and left in stopLive;
     * sendToLiveChannel posts on it.
     */
    public RtmChannel liveChannel;
    //分享的画面
    public RtcConnection screenConnection;
    /**
     * Listen-only connection from joinSecondRtcChannel: audio is subscribed, video is not, and
     * nothing is published.
     */
    public RtcConnection secondConnection;

    /**
     * Shared encoder settings. setOrientationMode and observeUserStatus change this object's
     * orientation or dimensions and apply it again, so initRtcEngine must have created it first.
     */
    public VideoEncoderConfiguration encoderConfig;

    /**
     * Null until initRtcEngine succeeds and again after destroy. Most wrappers below return -1 or
     * do nothing while it is null.
     */
    public RtcEngineEx rtcEngine;
    /**
     * Last role the engine accepted. setClientRole compares against it to skip calls that would
     * change nothing. It starts as audience, the same role initRtcEngine sets, and changes only
     * when the engine returns 0.
     */
    public int currentRole = Constants.CLIENT_ROLE_AUDIENCE;
    /**
     * Starts on the front camera and flips only after switchCamera succeeds; it picks which toast
     * switchCamera shows.
     */
    public boolean frontCamera = true;

    /**
     * Reused media options for the screen connection. startScreenCapture fills them for
     * publishing, publishScreenAudio toggles screen audio, and stopScreenCapture turns every flag
     * off and sets the audience role.
     */
    public ChannelMediaOptions screenOptions = new ChannelMediaOptions();
    /**
     * Runs RTM callback work on this Handler's thread. It also carries the
     * LessonOnlineManager.DELAY_2S message, which muteLocalAudio sends on unmute and removes on
     * mute.
     */
    public Handler handler;
    public AudioManager audioManager;
    public Context context;
    public RtcEventHandlerImpl rtcEventHandler;
    /**
     * Client-level listener given to RtmClient.createInstance. Only connection state and peer
     * messages go on to the event handler; the image, file, media-progress, online-status and
     * token-expiry callbacks do nothing.
     */
    public RtmClientListener rtmListener = new RtmClientListener() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (getEventHandler() != null) {
                getEventHandler().onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onMessageReceived(RtmMessage rtmMessage, String peerId) {
            if (getEventHandler() != null) {
                getEventHandler().onMessageReceived(rtmMessage, peerId);
            }
        }

        @Override
        public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {
        }

        @Override
        public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {
        }

        @Override
        public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {
        }

        @Override
        public void onPeersOnlineStatusChanged(Map<String, Integer> map) {
        }

        @Override
        public void onTokenExpired() {
        }
    };

    /**
     * Retry task started by startRtmpStreamWithTranscoding; stopLive cancels it.
     */
    public AsyncTask pushTask;
    /**
     * Layout for transcoded RTMP pushing. Users are added and removed by uid, placed by
     * updateLiveUserView, and cleared by stopLive.
     */
    public LiveTranscoding liveTranscoding = new LiveTranscoding();
    public String rtcAppId;
    /**
     * Value 3 makes initRtcEngine register the local uid as a spectator, and makes
     * joinGroupChannel announce the role once the group channel is joined.
     */
    public int clazzMemberRole;
    public String rtcToken;
    /**
     * Token for the separate screen connection outside casting sessions; casting uses rtcToken
     * instead.
     */
    public String rtcScreenToken;
    public String rtmToken;
    public String channelName;
    public int audioStatus;//0：解锁通知：允许所有人自行开启麦克风 1： 锁定通知：禁止所有人打开麦克风
    public int videoStatus;//0：解锁通知：允许所有人开启视频 1： 锁定通知：禁止所有人打开视频'
    public int screenStatus;//0：结束共享 1：开始共享
    /**
     * muteLocalAudio and muteLocalVideo refuse to go on air when getHosterCount() is already at or
     * above this value, and name the limit in the toast.
     */
    public int hosterLimit;//主播上限
    public String shareType;
    /**
     * Uid for the media join and screen capture in a casting session, where localUid and
     * offsetLocalUid are not used.
     */
    public int shareUid;
    /**
     * Created on first use by getRtcConfig; initRtcEngine takes the engine's area code from it.
     */
    public RtcConfig rtcConfig;
    /**
     * Kept so it can be removed. It is registered with observeForever, so it stays registered
     * until observeUserStatus replaces it or destroy removes it.
     */
    public Observer<List<UserStatusData>> userStatusObserver;

    /**
     * Keeps the context for strings, toasts and service intents, and the handler for posting
     * callback work. Nothing is created here, so setConfig and then initRtcEngine or an
     * initRtmClient variant must follow.
     */
    public OnlineCourseRtcManager(Context context, Handler mHandler) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.handler = mHandler;

    }

    /**
     * The single receiver of forwarded SDK events. Every forward checks for null, so events that
     * arrive while it is unset are dropped.
     */
    public MeetingEventHandler eventHandler;

    /** How many times a live stream push is tried before it is given up. */
    public static final int RTMP_RETRY_LIMIT = 3;

    /**
     * Returns the fixed RTMP_RETRY_LIMIT of 3.
     */
    public static int getRetryLimit() {
        return RTMP_RETRY_LIMIT;
    }

    /**
     * Static accessors that read the given manager's fields; getListener goes through
     * getEventHandler, so it returns null while no handler is set.
     */
    public static Context getContext(OnlineCourseRtcManager manager) {
        return manager.context;
    }

    public static Handler getHandler(OnlineCourseRtcManager manager) {
        return manager.handler;
    }

    public static MeetingEventHandler getListener(OnlineCourseRtcManager manager) {
        return manager.getEventHandler();
    }

    public static String getAppId(OnlineCourseRtcManager manager) {
        return manager.rtcAppId;
    }

    public static String getChannelName(OnlineCourseRtcManager manager) {
        return manager.channelName;
    }

    /**
     * Once the course's RTM channel is joined and the RTC engine is up, the roster is loaded and
     * the group channel joined, the same steps joinCourseChannel takes after its join.
     */
    public static void onRtmReady(OnlineCourseRtcManager manager) {
        manager.refreshMembers();
        manager.joinGroupChannel();
    }

    /**
     * The extra listen-only session for members who are neither creator nor teacher. The App ID
     * stands in for the token, which the engine accepts where the project has no certificate.
     */
    public static void joinSession(OnlineCourseRtcManager manager, String appId, String channelName, int uid) {
        manager.joinSecondRtcChannel(appId, channelName, uid);
    }

    /** Runs the next step of a join; an exception in it is logged and does not reach the SDK's callback thread. */
    public void runSafely(LoginAction action) {
        try {
            action.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There is only one handler slot, so a later call replaces the earlier listener for every
     * forwarded event.
     */
    public void setEventHandler(MeetingEventHandler onlineCourseListener) {
        this.eventHandler = onlineCourseListener;
    }

    public MeetingEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * Makes a TextureView for the engine to render into; initRtcEngine puts one in the local
     * user's layout.
     */
    public TextureView createTextureView(Context context) {
        return RtcEngine.CreateTextureView(context);
    }

    /**
     * Binds the view to the uid with the given render mode; ignored until the engine exists.
     */
    public void setupLocalVideo(TextureView ssV, int mode, int uid) {
        if (rtcEngine == null)
            return;
        rtcEngine.setupLocalVideo(new VideoCanvas(ssV, mode, uid));
    }

    public void setupRemoteVideo(TextureView ssV, int mode, int uid) {
        if (rtcEngine == null)
            return;
        rtcEngine.setupRemoteVideo(new VideoCanvas(ssV, mode, uid));
    }

    /**
     * Returns -1 without an engine, otherwise the engine's result; callers treat a negative value
     * as failure and show a toast.
     */
    public int enableLocalVideo(boolean enabled) {
        if (rtcEngine == null)
            return -1;
        return rtcEngine.enableLocalVideo(enabled);
    }

    /**
     * The stats go to whoever is currently screen sharing, whatever uid they came from. Nothing
     * happens when no one is sharing or when the engine is gone.
     */
    public void setRemoteVideoStats(IRtcEngineEventHandler.RemoteVideoStats remoteVideoStats) {
        if (rtcEngine == null)
            return;
        UserStatusData data = ConferenceUserManager.getInstance().getScreenShareData();
        if (data != null) {
            data.setVideoStats(remoteVideoStats);
        }
    }

    /**
     * Points the engine log at <puid>_rtc.log in the module's agora/log storage directory,
     * creating the directory and the file first. Any exception is caught and ignored.
     */
    public final void setupRtcLogFile() {
        if (rtcEngine == null) {
            return;
        }
        File logFileDir = ModuleRegistry.get(AgoraModule.class).storage().getDir("agora", "log");
        String fileName = AccountManager.getInstance().getAccount().getPuid() + "_rtc.log";
        File logFile = new File(logFileDir, fileName);
        try {
            if (!logFileDir.exists()) {
                logFileDir.mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            rtcEngine.setLogFile(logFile.getPath());
        } catch (Exception e) {
        }
    }

    /**
     * Same as setupRtcLogFile but for the messaging client, with file name <puid>_rtm.log; skipped
     * until rtmClient exists.
     */
    public final void setupRtmLogFile() {
        if (rtmClient == null) {
            return;
        }
        File logFileDir = ModuleRegistry.get(AgoraModule.class).storage().getDir("agora", "log");
        String fileName = AccountManager.getInstance().getAccount().getPuid() + "_rtm.log";
        File logFile = new File(logFileDir, fileName);
        try {
            if (!logFileDir.exists()) {
                logFileDir.mkdirs();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            rtmClient.setLogFile(logFile.getPath());
        } catch (Exception e) {
        }
    }

    public void initRtcEngine(Context context) {
        // Guests get onMuteAll and no engine at all, so every engine wrapper in this class does
        // nothing for them.
        if (AccountManager.getInstance().isGuest()) {//以游客身份登录，禁止用户麦克风
            if (getEventHandler() != null)
                getEventHandler().onMuteAll();
            return;
        }

        // Without an app ID the engine cannot be created. -1008 is reported and nothing else runs,
        // so rtcEngine stays null.
        if (TextUtils.isEmpty(rtcAppId)) {
            if (getEventHandler() != null) {
                getEventHandler().onErrorCode(-1008);
            }
            return;
        }

        // If creation throws, 1001 is reported and the method returns with rtcEngine still null.
        try {
            LogFacade.createWriter().trace().i(TAG, "createRtcEngine SdkVersion = " + RtcEngine.getSdkVersion());

            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = context.getApplicationContext();
            config.mAppId = rtcAppId;
            config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
            // The handler is kept in rtcEventHandler because joinRtcChannel writes the joined
            // channel name into it and getCurrentChannel reads it back. It is assigned before the
            // engine, so it is set whenever rtcEngine is.
            rtcEventHandler = new RtcEventHandlerImpl(channelName);
            config.mEventHandler = rtcEventHandler;
            config.mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING);
            // getRtcConfig builds a default config if none was set, so this call never gets null.
            config.mAreaCode = getRtcConfig().getAreaCodeBits();
            rtcEngine = (RtcEngineEx) RtcEngine.create(config);
        } catch (Exception e) {
            if (getEventHandler() != null) {
                getEventHandler().onErrorCode(1001);
            }
            e.printStackTrace();
            return;
        }

        // onRecordStart here and onRecordStop at each later exit bracket the setup. The guest,
        // missing-ID and creation-failure returns above skip both.
        if (getEventHandler() != null) {
            getEventHandler().onRecordStart();
        }

        setupRtcLogFile();
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.enableAudio();
        rtcEngine.enableVideo();
        // Volume reports come every 360 ms with smoothing factor 3 and the boolean flag set. They
        // arrive in onAudioVolumeIndication and go on as onSpeakersVolume.
        rtcEngine.enableAudioVolumeIndication(360, 3, true);

        // Debug audio recording is switched on only in debug builds.
        if (AppInfo2.isDebug()) {
            rtcEngine.setParameters("{\"che.audio.start_debug_recording\":\"all\"}");
        }
        // Starting encoder: 640x360, 15 fps, bitrate argument 0, fixed portrait. observeUserStatus
        // later changes the dimensions and setOrientationMode the orientation, both on this same
        // object.
        encoderConfig = new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);//FIXED_PORTRAIT
        rtcEngine.setVideoEncoderConfiguration(encoderConfig);
        // Everyone starts as audience. setClientRole promotes the user to broadcaster only when
        // mic or camera is turned on, and currentRole already holds audience to match this call.
        rtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        rtcEngine.setAudioProfile(0, 3);
        rtcEngine.setParameters(String.format(Locale.US, "{\"che.audio.force.bluetooth.a2dp\": 1}"));

        rtcEngine.setParameters("{\"che.audio.codec.bitrate\":16000}");

        // Casting sessions join with shareUid and stop here. They get no preview, no roster entry,
        // no mute policy, no observer and no background or render setup.
        if (TextUtils.equals(SIDE_SCREEN_KEY, shareType) || TextUtils.equals(MAIN_SCREEN_KEY, shareType)) {
            joinRtcChannel(rtcToken, channelName, shareUid);
            if (getEventHandler() != null) {
                getEventHandler().onRecordStop();
            }
            return;
        }

        // A normal join uses localUid from ConferenceUserManager. The ChannelEvent posted next
        // tells EventBus subscribers which channel was joined.
        int localUid = ConferenceUserManager.getInstance().localUid;
        joinRtcChannel(rtcToken, channelName, localUid);
        EventBus.getDefault().post(new ChannelEvent(channelName));

        // Preview starts before the roster entry is sorted out. The same TextureView is attached
        // to the local entry's layout below.
        TextureView ssV = createTextureView(this.context);
        startLocalPreview(true, ssV, localUid);

        // Reuses the roster entry for the local uid if there is one, making it a layout or
        // clearing its old views. Otherwise it creates an entry with a new RelativeLayout. Either
        // way the new preview ends up as the layout's only child.
        UserStatusData data = ConferenceUserManager.getInstance().findByUid(localUid);
        if (data == null) {
            RelativeLayout view = new RelativeLayout(this.context);
            data = new UserStatusData(localUid, view);
            ConferenceUserManager.getInstance().addUserStatusData(data);
        } else {
            if (data.mView == null) {
                data.mView = new RelativeLayout(this.context);
            } else {
                data.mView.removeAllViews();
            }
        }

        data.mView.addView(ssV);
        // For role 3 the local uid is registered as a spectator first, and its role is then read
        // back and stored on the entry.
        if (clazzMemberRole == 3) {
            ConferenceUserManager.getInstance().addSpectator("" + localUid);
            data.setRole(ConferenceUserManager.getRoleByPuid("" + localUid));
        }

        //老师或助教，直接上麦
        boolean muteVideoResult;
        boolean muteAudioResult;
        // This branch runs unless everything is locked: the else branch needs a non-manager, the
        // four CourseOnlineConfig values at 1, 0, 1 and 0 in order, and audioStatus and
        // videoStatus both 1. Any one difference lands here.
        if (ConferenceUserManager.isManagerRole(ConferenceUserManager.getRoleByPuid("" + localUid)) || CourseOnlineConfig.isMuteAll != 1
                || CourseOnlineConfig.isAllowUnmuteSelf != 0 || CourseOnlineConfig.isCloseVideoAll != 1
                || CourseOnlineConfig.isAllowVideoSelf != 0 || audioStatus != 1 || videoStatus != 1
        ) {
            // The camera is muted when videoStatus is 0. The boolean result is kept so the
            // fallback below can mute directly if this call reports false.
            muteVideoResult = LessonOnlineManager.getInstance(this.context).muteLocalVideo(videoStatus == 0);
            // Non-managers go through the memberIntoMute policy; managers only follow audioStatus.
            if (!ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
                if (CourseOnlineConfig.memberIntoMute == 2) {//验证
                    // In mode 2, audioStatus 1 with more than six roster entries is rewritten to 0
                    // and a teacher-muted toast shows. Example: audioStatus 1 with 7 entries
                    // becomes 0, so tryMuteLocalAudio(true, false) mutes; with 6 entries
                    // audioStatus stays 1 and the call passes false.
                    if (audioStatus == 1 && ConferenceUserManager.getInstance().getUserStatusList().size() > 6) {
                        //已静音
                        audioStatus = 0;
                        muteAudioResult = LessonOnlineManager.getInstance(this.context).tryMuteLocalAudio(audioStatus == 0,
                                false);
                        CxToast.makeText(this.context, this.context.getString(R.string.course_online_teacher_has_mute_voice)).show();
                    } else {
                        muteAudioResult = LessonOnlineManager.getInstance(this.context).tryMuteLocalAudio(audioStatus == 0,
                                false);
                    }
                } else if (CourseOnlineConfig.memberIntoMute == 0) {//强制
                    //强制静音
                    if (audioStatus == 1) {
                        CxToast.makeText(this.context, this.context.getString(R.string.course_online_teacher_has_mute_voice)).show();
                    }
                    // Mode 0 always forces audioStatus to 0, so the mic is muted; the toast shows
                    // only when the status had been 1.
                    audioStatus = 0;
                    muteAudioResult = LessonOnlineManager.getInstance(this.context).tryMuteLocalAudio(audioStatus == 0,
                            false);
                } else {
                    // Any other mode follows audioStatus unchanged.
                    muteAudioResult = LessonOnlineManager.getInstance(this.context).tryMuteLocalAudio(audioStatus == 0,
                            false);
                }
            } else {
                muteAudioResult = LessonOnlineManager.getInstance(this.context).tryMuteLocalAudio(audioStatus == 0, false);
            }
        } else {
            //学生 禁音禁视频并进群的逻辑
            if (audioStatus == 1) {
                CxToast.makeText(this.context, this.context.getString(R.string.course_online_teacher_lock_all)).show();
            }
            // Both statuses are forced to 0, so neither fallback check below can fire after this
            // branch.
            audioStatus = 0;
            videoStatus = 0;
            muteVideoResult = LessonOnlineManager.getInstance(this.context).muteLocalVideo(true);
            muteAudioResult = LessonOnlineManager.getInstance(this.context).tryMuteLocalAudio(true, false);
        }
        // If a status is still 1 and the LessonOnlineManager call returned false, this class's own
        // muteLocalAudio or muteLocalVideo mutes directly.
        if (audioStatus == 1 && !muteAudioResult) {
            muteLocalAudio(true);
        }
        if (videoStatus == 1 && !muteVideoResult) {
            muteLocalVideo(true);
        }

        // On API 29 and later, playback capture by others is allowed for this app's audio through
        // the AudioManager.
        if (Build.VERSION.SDK_INT >= 29) {
            configureCapturePolicy();
        }

        // When a share was already running (screenStatus 1), the current activity is passed to
        // onActivityForeground.
        if (screenStatus == 1) {
            LessonOnlineManager.getInstance(this.context).onActivityForeground(AppLifecycleManager.getInstance().getCurrentActivity());
        }

        // Each full init registers the roster observer; observeUserStatus removes any earlier one
        // first, so it never runs twice.
        observeUserStatus();
        //设置虚拟背景
        applyVirtualBackground();
        //设置裁剪屏幕显示
        applyLocalRenderMode();

        if (getEventHandler() != null) {
            getEventHandler().onRecordStop();
        }


    }

    /**
     * Enabling binds the view in fit mode and starts preview. Disabling binds a null view for the
     * uid and stops preview.
     */
    public void startLocalPreview(boolean enabled, View ssV, int uid) {
        if (rtcEngine == null)
            return;

        if (enabled) {
            rtcEngine.setupLocalVideo(new VideoCanvas(ssV, VideoCanvas.RENDER_MODE_FIT, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.setupLocalVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_FIT, uid));
            rtcEngine.stopPreview();
        }
    }

    public int muteLocalAudio(boolean enabled) {
        // A true argument means mute. Muting drops to audience only when the camera is also off
        // (status 1). Unmuting checks the broadcaster cap and then promotes. After that the stream
        // mute is applied. On success, status 2 is set or cleared, DELAY_2S is stopped or started,
        // maxVolume is zeroed on mute, and mediaOperate audio goes out with op 0 for off or 1 for
        // on.
        if (rtcEngine == null)
            return -1;
        LogFacade.createWriter().trace().i(TAG, "muteLocalAudioStream..." + enabled);

        if (enabled) { //关闭
            UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
            if (data != null && data.containStatus(1)) {
                int result2 = setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                LogFacade.createWriter().i("LessonOnlineManager", "------muteLocalAudioStream--------result2===" + result2);
            }
        } else { //开启
            int hostCount = ConferenceUserManager.getInstance().getHosterCount();
            // Example: hosterLimit 6 with 6 broadcasters counted means the unmute is refused with
            // -1 and a toast, before any role or stream change.
            if (hostCount >= hosterLimit) {
                CxToast.makeText(context, context.getString(R.string.course_online_brocaster_limited_voice, hosterLimit)).show();
                return -1;
            }
            int result2 = setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            LogFacade.createWriter().i("LessonOnlineManager", "------muteLocalAudioStream--------result2===" + result2);
        }

        // A negative result shows a failure toast and returns before status flags, the DELAY_2S
        // message or the announcement change.
        int result = rtcEngine.muteLocalAudioStream(enabled);
        if (result < 0) {
            CxToast.makeText(context, context.getString(R.string.control_failed)).show();
            return result;
        }
        // Status 2 marks the local mic as muted; setClientRole, muteLocalVideo and
        // sendMediaStatusToPeer read it.
        if (enabled) {
            ConferenceUserManager.getInstance().appendStatus(ConferenceUserManager.getInstance().localUid, 2);
            if (handler != null) {
                handler.removeMessages(LessonOnlineManager.DELAY_2S);
            }
            ConferenceUserManager.maxVolume = 0;
        } else {
            ConferenceUserManager.getInstance().removeStatus(ConferenceUserManager.getInstance().localUid, 2);
            if (handler != null) {
                handler.sendEmptyMessage(LessonOnlineManager.DELAY_2S);
            }
        }

        sendMediaOperate(enabled ? 0 : 1, "audio");
        return result;
    }

    /**
     * The camera counterpart of muteLocalAudio. Muting drops to audience only when audio is muted
     * (status 2) and status 4 is absent. Unmuting checks the broadcaster cap and then promotes. On
     * success, status 1 is set on mute or cleared on unmute, and mediaOperate video is sent.
     */
    public int muteLocalVideo(boolean enabled) {
        if (rtcEngine == null)
            return -1;
        LogFacade.createWriter().i(TAG, "muteLocalVideo.." + enabled);

        if (enabled) { //关闭
            UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
            if (data != null && data.containStatus(2) && !data.containStatus(4)) {
                int result1 = setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                LogFacade.createWriter().i("LessonOnlineManager", "------muteLocalVideo--------result1===" + result1);
            }

        } else { //开启
            int hostCount = ConferenceUserManager.getInstance().getHosterCount();
            if (hostCount >= hosterLimit) {
                CxToast.makeText(context, context.getString(R.string.course_online_brocaster_limited_video, hosterLimit)).show();
                return -1;
            }

            int result2 = setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            LogFacade.createWriter().i("LessonOnlineManager", "------muteLocalVideo--------result2===" + result2);
        }

        // A true argument turns capture off, so the flag is inverted for enableLocalVideo.
        int result = enableLocalVideo(!enabled);
        if (result < 0) {
            CxToast.makeText(context, context.getString(R.string.control_failed)).show();
            return result;
        }
        if (enabled) {
            ConferenceUserManager.getInstance().appendStatus(ConferenceUserManager.getInstance().localUid, 1);
        } else {
            ConferenceUserManager.getInstance().removeStatus(ConferenceUserManager.getInstance().localUid, 1);
        }
        sendMediaOperate(enabled ? 0 : 1, "video");

        return result;
    }

    /**
     * Returns -1 without an engine, 1 when the role is already current without calling the engine,
     * and otherwise the engine's result; currentRole changes only when that result is 0.
     */
    public final int setClientRole(int role) {
        if (rtcEngine == null)
            return -1;
        if (role == currentRole) {
            return 1;
        }
        int result = rtcEngine.setClientRole(role);
        if (result == 0) {
            currentRole = role;
            if (role == Constants.CLIENT_ROLE_BROADCASTER) {
                // 上麦后若本地音频处于关闭状态，保持静音
                UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
                // Needed because muteLocalVideo(false) promotes the user even while status 2 says
                // the mic is off; without this, going on air for video would also publish audio.
                if (data != null && data.containStatus(2)) {
                    rtcEngine.muteLocalAudioStream(true);
                }
            }
        }
        return result;
    }

    /**
     * Needs API 29; initRtcEngine checks SDK_INT before calling it.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void configureCapturePolicy() {
        audioManager.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }

    /**
     * 实时支持共享桌面音频采集
     */
    public void publishScreenAudio(boolean enable) {
        // Does something only after startScreenCapture has created screenConnection, and changes
        // the options on that connection alone.
        if (rtcEngine != null && screenOptions != null && screenConnection != null) {
            screenOptions.publishScreenCaptureAudio = enable;
            rtcEngine.updateChannelMediaOptionsEx(screenOptions, screenConnection);
        }
    }

    public int muteLocalVideoStream(boolean enabled) {
        if (rtcEngine == null)
            return -1;
        return rtcEngine.muteLocalVideoStream(enabled);
    }

    /**
     * Refused when there is no local entry or the local camera is off (status 1). The toast names
     * the camera now active, or says the switch failed.
     */
    public void switchCamera() {
        UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (data == null || data.containStatus(1)) {
            return;
        }
        if (rtcEngine != null) {
            int result = rtcEngine.switchCamera();
            if (result >= 0) {
                frontCamera = !frontCamera;
                String tip = context.getString(R.string.course_online_switch_front_camera);
                if (!frontCamera) {
                    tip = context.getString(R.string.course_online_switch_back_camera);
                }
                CxToast.makeText(context, tip).show();
            } else {
                CxToast.makeText(context, context.getString(R.string.course_online_switch_failed)).show();
            }
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteAllRemoteAudioStreams(mute);
        }
    }

    /**
     * Returns the enableLocalVideo result if it failed or when disabling. When enabling, it then
     * passes the same true value to muteLocalVideoStream and returns that result.
     */
    public int enableLocalVideoAndStream(boolean enabled) {
        int result = enableLocalVideo(enabled);
        if (result < 0)
            return result;

        if (enabled) {
            result = muteLocalVideoStream(enabled);
        }
        return result;
    }

    /**
     * The local uid is ignored, because its video is not a remote stream.
     */
    public void muteRemoteVideo(int uid, boolean mute) {
        LogFacade.createWriter().trace().i("LessonOnlineManager", "------muteRemoteVideo--------uid===" + uid + "----mute===" + mute);
        if (rtcEngine == null) {
            LogFacade.createWriter().trace().i("LessonOnlineManager", "------muteRemoteVideo--------mRtcEngine == null");
            return;
        }
        if (ConferenceUserManager.getInstance().localUid == uid) {
            LogFacade.createWriter().trace().i("LessonOnlineManager", "------muteRemoteVideo--------ConferenceUserManager.getInstance().localUid == uid");
            return;
        }
        int result = rtcEngine.muteRemoteVideoStream(uid, mute);
        LogFacade.createWriter().trace().i("LessonOnlineManager", "------muteRemoteVideo--------result===" + result);
    }

    public void muteRemoteAudio(int uid, boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(uid, mute);
        }
    }

    /**
     * Builds {"mediaOperate":{"op":operate,"type":type}} and sends it on the main channel with no
     * callback; nothing is sent while mainChannel is null.
     */
    public final void sendMediaOperate(int operate, String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("op", operate);
            jsonObject.put("type", type);

            JSONObject root = new JSONObject();
            root.put("mediaOperate", jsonObject);

            sendToMainChannel(root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the landscape and portrait constants change the encoder; any other value leaves it as
     * it is. encoderConfig must already exist, which initRtcEngine ensures once the engine is
     * created.
     */
    public void setOrientationMode(int mode) {
        if (rtcEngine != null) {
            if (mode == Configuration.ORIENTATION_LANDSCAPE) {
                encoderConfig.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
                rtcEngine.setVideoEncoderConfiguration(encoderConfig);
            } else if (mode == Configuration.ORIENTATION_PORTRAIT) {
                encoderConfig.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                rtcEngine.setVideoEncoderConfiguration(encoderConfig);
            }
        }
    }

    /**
     * Routes output to the speaker through both the engine and the system AudioManager; the
     * AudioManager part runs even without an engine, and is skipped if the speaker is already on.
     */
    public void enableSpeaker() {
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(true);
        }
        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    public void disableSpeaker() {
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(false);
        }
        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
    }


    /**
     * The channel argument is not used. The snapshot result arrives later in onSnapshotTaken and
     * goes on as onFileSaved with the handler's channel.
     */
    public void takeSnapshot(String channel, int uid, String filePath) {
        if (rtcEngine != null) {
            rtcEngine.takeSnapshot(uid, filePath);
        }
    }

    /**
     * On first use it creates the client, points its log file, logs in, and then on the handler
     * thread joins the course channel. For managers it also joins the wait room when onWaitRoom is
     * 1, and the middle-page channel when isAllowStudentJoinBeforeTeacher is 0. With a client
     * already present, the same joins run at once on the calling thread. An exception during
     * creation reports -2008.
     */
    public void initRtmClient(final Context context) {
        try {
            if (rtmClient == null) {
                rtmClient = RtmClient.createInstance(context, rtcAppId, rtmListener);
                setupRtmLogFile();

                loginRtm(rtmToken, "" + ConferenceUserManager.getInstance().localUid, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Skips all joins if the context's activity was destroyed while login was
                        // pending.
                        if (ImageLoader2.isActivityDestroyed(context))
                            return;

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                joinCourseChannel(context, channelName);

                                if (CourseOnlineConfig.onWaitRoom == 1 && ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {//开启等待室
                                    joinWaitRoomChannel(channelName);
                                }

                                if (CourseOnlineConfig.isAllowStudentJoinBeforeTeacher == 0 && ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {//强制等待老师来了才能进
                                    joinMiddlePageChannel(channelName);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ErrorInfo errorInfo) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The reported code is 2000 plus the SDK error code. For example,
                                // code 9 gives 2009 with the login-timeout text, and a null
                                // ErrorInfo gives 2000 with empty text.
                                int code = 2000;
                                String text = "";
                                if (errorInfo != null) {
                                    code += errorInfo.getErrorCode();
                                    if (errorInfo.getErrorCode() == 9) {
                                        text = OnlineCourseRtcManager.this.context.getString(R.string.course_online_rtm_login_timeout);
                                    }
                                }
                                if (getEventHandler() != null) {
                                    getEventHandler().onErrorMessage(code, text);
                                }
                            }
                        });
                    }
                });
            } else {
                joinCourseChannel(context, channelName);

                if (CourseOnlineConfig.onWaitRoom == 1 && ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {//开启等待室
                    joinWaitRoomChannel(channelName);
                }

                if (CourseOnlineConfig.isAllowStudentJoinBeforeTeacher == 0 && ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {//强制等待老师来了才能进
                    joinMiddlePageChannel(channelName);
                }
            }
        } catch (Exception e) {
            if (getEventHandler() != null) {
                getEventHandler().onErrorCode(-2008);
            }
            e.printStackTrace();
        }

    }

    /**
     * Same creation and login as initRtmClient, but only the wait-room channel is joined, with no
     * manager check and no destroyed-activity check.
     */
    public void initRtmClientForWaitRoom(final Context context) {
        try {
            if (rtmClient == null) {
                rtmClient = RtmClient.createInstance(context, rtcAppId, rtmListener);
                setupRtmLogFile();

                loginRtm(rtmToken, "" + ConferenceUserManager.getInstance().localUid, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                joinWaitRoomChannel(channelName);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ErrorInfo errorInfo) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int code = 2000;
                                String text = "";
                                if (errorInfo != null) {
                                    code += errorInfo.getErrorCode();
                                    if (errorInfo.getErrorCode() == 9) {
                                        text = OnlineCourseRtcManager.this.context.getString(R.string.course_online_rtm_login_timeout);
                                    }
                                }
                                if (getEventHandler() != null) {
                                    getEventHandler().onErrorMessage(code, text);
                                }
                            }
                        });
                    }
                });
            } else {
                joinWaitRoomChannel(channelName);
            }
        } catch (Exception e) {
            if (getEventHandler() != null) {
                getEventHandler().onErrorCode(-2008);
            }
            e.printStackTrace();
        }
    }

    /**
     * Same creation and login as initRtmClient, but only the middle-page channel is joined, with
     * no manager check.
     */
    public void initRtmClientForMiddle(final Context context) {
        try {
            if (rtmClient == null) {
                rtmClient = RtmClient.createInstance(context, rtcAppId, rtmListener);
                setupRtmLogFile();

                loginRtm(rtmToken, "" + ConferenceUserManager.getInstance().localUid, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                joinMiddlePageChannel(channelName);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ErrorInfo errorInfo) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                int code = 2000;
                                String text = "";
                                if (errorInfo != null) {
                                    code += errorInfo.getErrorCode();
                                    if (errorInfo.getErrorCode() == 9) {
                                        text = OnlineCourseRtcManager.this.context.getString(R.string.course_online_rtm_login_timeout);
                                    }
                                }
                                if (getEventHandler() != null) {
                                    getEventHandler().onErrorMessage(code, text);
                                }
                            }
                        });
                    }
                });
            } else {
                joinMiddlePageChannel(channelName);
            }
        } catch (Exception e) {
            if (getEventHandler() != null) {
                getEventHandler().onErrorCode(-2008);
            }
            e.printStackTrace();
        }
    }

    /**
     * With no client the callback fails at once with a null ErrorInfo, which the failure handlers
     * turn into code 2000.
     */
    public final void loginRtm(String token, String account, ResultCallback<Void> resultCallback) {
        if (rtmClient != null) {
            rtmClient.login(token, account, resultCallback);
        } else if (resultCallback != null) {
            resultCallback.onFailure(null);
        }
    }

    /**
     * Each call creates a new channel object and stores it in mainChannel; joinWithToken and
     * rejoinChannel call leaveMainChannel before calling this. The listener is named after the
     * plain channel, so its member counts reach the handler.
     */
    public final void joinMainChannel(String channelName, ResultCallback<Void> resultCallback) {
        if (rtmClient != null) {
            mainChannel = rtmClient.createChannel(channelName, new CourseChannelListener(channelName));
            mainChannel.join(resultCallback);
        } else if (resultCallback != null) {
            resultCallback.onFailure(null);
        }
    }

    /**
     * On success it reloads the roster and then joins the group channel, both posted to the
     * handler. On failure, SDK code 4 gives 2004 with the join-timeout text.
     */
    public final void joinCourseChannel(final Context context, String channelName) {
        joinMainChannel(channelName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshMembers();
                        joinGroupChannel();
                    }
                });
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2000;
                        String text = "";
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                            if (errorInfo.getErrorCode() == 4) {
                                text = context.getString(R.string.course_online_rtm_join_channel_timeout);
                            }
                        }
                        if (getEventHandler() != null) {
                            getEventHandler().onErrorMessage(code, text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Without a client the callback fails at once with a null ErrorInfo.
     */
    public void getChannelMemberCounts(List<String> channels, ResultCallback<List<RtmChannelMemberCount>> resultCallback) {
        if (rtmClient != null) {
            rtmClient.getChannelMemberCount(channels, resultCallback);
        } else if (resultCallback != null) {
            resultCallback.onFailure(null);
        }
    }

    /**
     * Role 3 members send {"userRole":{"role":3}} once joined; other roles join silently. A
     * failure is reported as 2000 plus the SDK code.
     */
    public final void joinGroupChannel() {
        if (rtmClient == null)
            return;
        String name = channelName + "group";
        groupChannel = rtmClient.createChannel(name, new CourseChannelListener(name));
        groupChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (clazzMemberRole == 3) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendToGroupChannel(buildUserRoleJson());
                        }
                    });
                }
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2000;
                        String text = "";
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                            if (errorInfo.getErrorCode() == 4) {
                                text = context.getString(R.string.course_online_rtm_join_channel_timeout);
                            }
                        }
                        if (getEventHandler() != null) {
                            getEventHandler().onErrorMessage(code, text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Options: audio auto-subscribed, video not, nothing published from camera, screen or custom
     * audio, audience role, channel profile 1. A new RtcEventHandlerImpl for this channel is
     * attached. onSecondChannelJoined fires right after the join is requested, before the SDK
     * confirms the join.
     */
    public final void joinSecondRtcChannel(String rtc_token, String channelName, int myUserId) {
        if (rtcEngine == null)
            return;
        LogFacade.createWriter().trace().i(TAG, "joinSecondRtcChannel = " + channelName);
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.autoSubscribeAudio = true;
        options.autoSubscribeVideo = false;
        options.publishScreenCaptureVideo = false;
        options.publishScreenCaptureAudio = false;
        options.publishCameraTrack = false;
        options.publishCustomAudioTrack = false;
        options.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;
        options.channelProfile = 1;
        secondConnection = new RtcConnection();
        secondConnection.channelId = channelName;
        secondConnection.localUid = myUserId;
        rtcEngine.joinChannelEx(rtc_token, secondConnection, options, new RtcEventHandlerImpl(channelName));
        if (getEventHandler() != null) {
            getEventHandler().onSecondChannelJoined();
        }
    }

    /**
     * Leaves and releases the main and group channels, then the wait-room and middle channels
     * through their helpers, which also clear the contact list. After that the client logs out and
     * is released, so the next initRtmClient call creates a new one.
     */
    public final void releaseRtm() {
        if (mainChannel != null) {
            mainChannel.leave(null);
            mainChannel.release();
            mainChannel = null;
        }
        if (groupChannel != null) {
            groupChannel.leave(null);
            groupChannel.release();
            groupChannel = null;
        }
        leaveWaitRoomChannel();
        leaveMiddleChannel();
        if (rtmClient != null) {
            rtmClient.logout(null);
            rtmClient.release();
            rtmClient = null;
        }
    }

    /**
     * Beauty is switched off and the role dropped while the engine still exists. The channel is
     * then left and the engine destroyed. Next the roster observer registered with observeForever
     * is detached, and messaging is released last.
     */
    public void destroy() {
        LogFacade.createWriter().i("APPPPPPPPP", "------leaveChannel-------");
        disableBeauty();
        setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
        leaveRtcChannel();
        RtcEngine.destroy();
        rtcEngine = null;
        if (userStatusObserver != null) {
            ConferenceUserManager.getInstance().getUserStatusLiveData().removeObserver(userStatusObserver);
            userStatusObserver = null;
        }
        releaseRtm();
    }

    /**
     * The caller's listener receives this channel's events, unlike the other channels, which use
     * CourseChannelListener. Without a client the callback fails at once with null.
     */
    public void joinLiveChannel(String channelName, ResultCallback<Void> resultCallback, LessonOnlineManager.RtmListener listener) {
        if (rtmClient != null) {
            liveChannel = rtmClient.createChannel(channelName, listener);
            liveChannel.join(resultCallback);
        } else if (resultCallback != null) {
            resultCallback.onFailure(null);
        }
    }

    /**
     * Leaves the channel but keeps the liveChannel reference. When there is no live channel,
     * nothing happens and the callback is not called.
     */
    public void leaveLiveChannel(ResultCallback<Void> resultCallback) {
        if (liveChannel != null) {
            liveChannel.leave(resultCallback);
        }
    }

    /**
     * Sends without a callback; nothing happens while mainChannel is null.
     */
    public void sendToMainChannel(String message) {
        sendToChannel(message, mainChannel);
    }

    public void sendToMainChannel(String message, ResultCallback resultCallback) {
        sendMessageOnChannel(message, mainChannel, resultCallback);
    }

    public void sendToLiveChannel(String message, ResultCallback resultCallback) {
        sendMessageOnChannel(message, liveChannel, resultCallback);
    }

    public void sendToGroupChannel(String message) {
        sendToChannel(message, groupChannel);
    }

    /**
     * Same message options as sendMessageOnChannel. While groupChannel is null nothing is sent and
     * the callback is never called.
     */
    public void sendToGroupChannel(String message, ResultCallback resultCallback) {
        if (groupChannel != null) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = false;
            TextRtmMessage rtmMessage = new TextRtmMessage();
            rtmMessage.setText(message);
            LogFacade.createWriter().trace().i("LessonOnlineManager", "-----sendMessage------msg====" + message);
            groupChannel.sendMessage(rtmMessage, options, resultCallback);
        }
    }

    /**
     * While groupChannel is null the callback is never called.
     */
    public void getGroupMembers(ResultCallback<List<RtmChannelMember>> resultCallback) {
        if (groupChannel != null) {
            groupChannel.getMembers(resultCallback);

        }
    }

    public void sendToWaitRoom(String message) {
        sendToChannel(message, waitRoomChannel);
    }

    public void sendToMiddleChannel(String message) {
        sendToChannel(message, middleChannel);
    }

    public void sendToChannel(String message, RtmChannel channel) {
        sendMessageOnChannel(message, channel, null);
    }

    /**
     * Sends to a peer and only logs the outcome.
     */
    public void sendToPeer(final int uid, final String message) {
        sendPeerMessage(uid, message, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogFacade.createWriter().trace().i(TAG, "sendMessageToPeer:onSuccess");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogFacade.createWriter().trace().i(TAG, "sendMessageToPeer:onFailure");
            }
        });
    }

    /**
     * The peer id is the uid as a decimal string, with offline messaging on and history off.
     * Without a client nothing is sent and the callback is not called.
     */
    public void sendPeerMessage(int uid, String message, ResultCallback<Void> resultCallback) {
        if (rtmClient != null) {
            LogFacade.createWriter().trace().i(TAG, "-----sendMessageToPeer------uid===" + uid + "------msg====" + message);
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = false;
            TextRtmMessage rtmMessage = new TextRtmMessage();
            rtmMessage.setText(message);
            rtmClient.sendMessageToPeer("" + uid, rtmMessage, options, resultCallback);
        }
    }

    /**
     * Shared sender for the channel paths: wraps the text in a TextRtmMessage with offline
     * messaging on and history off. A null channel sends nothing and leaves the callback uncalled.
     */
    public void sendMessageOnChannel(String message, RtmChannel channel, ResultCallback resultCallback) {
        if (channel != null) {
            SendMessageOptions options = new SendMessageOptions();
            options.enableOfflineMessaging = true;
            options.enableHistoricalMessaging = false;
            TextRtmMessage rtmMessage = new TextRtmMessage();
            rtmMessage.setText(message);
            LogFacade.createWriter().trace().i("LessonOnlineManager", "-----sendMessage------msg====" + message);
            channel.sendMessage(rtmMessage, options, resultCallback);
        }
    }

    /**
     * Prefers the channel last written into the main event handler by joinRtcChannel. Before
     * initRtcEngine creates that handler, it falls back to channelName.
     */
    public String getCurrentChannel() {
        if (rtcEventHandler != null) {
            return rtcEventHandler.channel;
        }
        return channelName;
    }

    public void refreshMembers() {
        refreshMembers(null);
    }

    /**
     * The contact list is cleared before it is filled again, so a null or empty member list leaves
     * it empty; listeners are notified either way. Failures are ignored and the list keeps its old
     * contents.
     */
    public final void refreshWaitRoomMembers() {
        if (waitRoomChannel != null) {
            waitRoomChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                    ConferenceUserManager.getInstance().clearContacts();
                    if (rtmChannelMembers != null && !rtmChannelMembers.isEmpty()) {
                        for (RtmChannelMember userInfo : rtmChannelMembers) {
                            ConferenceUserManager.getInstance().addContactFromRtm(userInfo);
                        }
                    }
                    ConferenceUserManager.getInstance().notifyContactsChanged();
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }

    /**
     * Above 500 roster entries, and while not recording, the fetch is skipped and the action runs
     * at once. Otherwise the current roster is moved to backup and refilled from the RTM members.
     * Then listeners are notified, the count is reported, and the action runs inside the member
     * callback. Failures clear isRecording and report the SDK code, or 0 when ErrorInfo is null.
     */
    public void refreshMembers(LoginAction loginAction) {
        if (mainChannel != null) {
            // Example: 501 entries while isRecording is false means no fetch, and the caller's
            // action still runs.
            if (ConferenceUserManager.getInstance().getUserStatusList().size() > 500 && !LessonOnlineManager.isRecording) {
                if (loginAction != null) {
                    loginAction.run();
                }
                return;
            }
            mainChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                @Override
                public void onSuccess(List<RtmChannelMember> conferenceMembers) {
                    ConferenceUserManager.getInstance().moveToBackup();
                    if (conferenceMembers != null && !conferenceMembers.isEmpty()) {
                        for (RtmChannelMember userInfo : conferenceMembers) {
                            ConferenceUserManager.getInstance().addUserStatusFromRtm(userInfo);
                        }
                    }
                    LogFacade.createWriter().i("onlineCourse", "getMembers====" + ConferenceUserManager.getInstance().getUserStatusList().size());
                    ConferenceUserManager.getInstance().notifyUserStatusChanged();

                    int count = ConferenceUserManager.getInstance().getUserStatusList().size();
                    if (getEventHandler() != null) {
                        getEventHandler().onMemberCountUpdated(count);
                    }
                    if (loginAction != null) {
                        loginAction.run();
                    }

                }

                @Override
                public void onFailure(final ErrorInfo errorInfo) {
                    LessonOnlineManager.isRecording = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = 0;
                            if (errorInfo != null) {
                                code = errorInfo.getErrorCode();
                            }
                            if (getEventHandler() != null) {
                                getEventHandler().onErrorCode(code);
                            }
                        }
                    });
                }
            });
        } else {
            // Without a main channel, recording is cleared and code 0 is reported; the action is
            // not run.
            LessonOnlineManager.isRecording = false;
            if (getEventHandler() != null) {
                getEventHandler().onErrorCode(0);
            }
        }
    }

    /**
     * Returns true only when someone other than the local user is sharing, and then shows a
     * centred toast naming them. The name is the LessonMember username if one is attached, else
     * the puid. It returns false when no one is sharing or the local user is.
     */
    public boolean checkSharingConflict() {
        UserStatusData screenShareData = ConferenceUserManager.getInstance().getScreenShareData();
        if (screenShareData != null) {
            if (!ConferenceUserManager.isSelfUid(screenShareData.mUid)) {
                String name = screenShareData.getPuid();
                LessonMember lessonMember = screenShareData.getLessonMember();
                if (lessonMember != null) {
                    name = lessonMember.getUsername();
                }
                // The margin passed below is 20 dp converted to pixels with the display metrics.
                String text = name + context.getString(R.string.course_online_sharing_conflict);
                CxToast.makeText(context, text)
                        .setGravity(Gravity.CENTER, 0, 0)
                        .setMargin(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics()), 0)
                        .show();
                return true;
            }
        }
        return false;
    }

    /**
     * Sends {"forHelp":{"activityId","groupId"}} on the group channel, which does nothing while
     * that channel is null.
     */
    public void sendForHelp(String activityId, String groupId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activityId", activityId);
            jsonObject.put("groupId", groupId);

            JSONObject root = new JSONObject();
            root.put("forHelp", jsonObject);
            sendToGroupChannel(root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {"groupDiscuss":{"action":0,"activityId"}}; skipped before JSON is built when there is
     * no group channel.
     */
    public void sendGroupDiscuss(String activityId) {
        if (groupChannel != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", 0);
                jsonObject.put("activityId", activityId);

                JSONObject root = new JSONObject();
                root.put("groupDiscuss", jsonObject);
                sendToChannel(root.toString(), groupChannel);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A comma-separated puid is split, and one forOperateHelp message is sent for each piece. For
     * example, "11,22" sends two messages with the same action, activity and group. An empty puid
     * sends nothing.
     */
    public void sendHelpActionMessage(int action, HelpMessage helpMessage) {
        if (groupChannel == null) {
            return;
        }
        if (helpMessage == null) {
            return;
        }

        String puid = helpMessage.getPuid();
        if (!TextUtils.isEmpty(puid)) {
            if (puid.contains(",")) {
                String[] puids = puid.split(",");
                if (puids != null && puids.length > 0) {
                    for (String pu : puids) {
                        sendOperateHelp(helpMessage.getActivityId(), helpMessage.getGroupId(), action, pu);
                    }
                }
            } else {
                sendOperateHelp(helpMessage.getActivityId(), helpMessage.getGroupId(), action, puid);
            }
        }
    }

    /**
     * The action is sent as a string (action + ""), while activityId, groupId and helpPuid go in
     * as given.
     */
    public void sendOperateHelp(String activityId, String groupId, int action, String helpPuid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", action + "");
            jsonObject.put("activityId", activityId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("helpPuid", helpPuid);

            JSONObject root = new JSONObject();
            root.put("forOperateHelp", jsonObject);
            sendToGroupChannel(root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * {"userRole":{"role":3}}
     */
    public String buildUserRoleJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("role", 3);

            object.put("userRole", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Picks the credentials. A TokenInfo supplies its group app ID, screen token and channel, with
     * offsetLocalUid. A casting session uses rtcAppId, rtcToken and shareUid. Any other case uses
     * rtcScreenToken with offsetLocalUid. isInitialized becomes true once capture has been
     * requested, and false when there is no engine or the activity is gone.
     */
    public void startScreenShot(TokenInfo tokenInfo, Activity activity) {
        if (rtcEngine == null || ImageLoader2.isActivityDestroyed(activity)) {
            LessonOnlineManager.isInitialized = false;
            return;
        }
        LogFacade.createWriter().d(TAG, "startScreenShot: " + RtcEngine.getSdkVersion());
        if (tokenInfo != null) {
            startScreenCapture(tokenInfo.getGrouptokens().getRtc_appid(), tokenInfo.getGrouptokens().getRtc_screen_token(),
                    tokenInfo.getChannelId(), ConferenceUserManager.getInstance().offsetLocalUid, activity);
        } else if (TextUtils.equals(SIDE_SCREEN_KEY, shareType) || TextUtils.equals(MAIN_SCREEN_KEY, shareType)) {
            int myUserId = shareUid;
            startScreenCapture(rtcAppId, rtcToken, channelName, myUserId, activity);
        } else {
            startScreenCapture(rtcAppId, rtcScreenToken, channelName, ConferenceUserManager.getInstance().offsetLocalUid, activity);
        }
        LessonOnlineManager.isInitialized = true;
    }

    /**
     * A casting session shows a notification first; any other session starts the foreground
     * service. The capture width is 720 and the height keeps the display's real aspect ratio. For
     * example, a 1080x2400 display gives 720/1080*2400 = 1600.
     */
    public void startScreenCapture(String rtc_appid, String rtc_screen_token, String channelName, int myUserId, Activity activity) {
        boolean isSide = TextUtils.equals(SIDE_SCREEN_KEY, shareType) || TextUtils.equals(MAIN_SCREEN_KEY, shareType);
        if (isSide) {
            CommonNotificationService.start(context, activity.getString(R.string.app_name_study), "正在投屏", null, null);
        } else {
            startShareForeground();
        }

        LogFacade.createWriter().info("startScreenCapture");
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        ScreenCaptureParameters parameters = new ScreenCaptureParameters();
        parameters.videoCaptureParameters.width = 720;
        parameters.videoCaptureParameters.height =  (int) (720f / dm.widthPixels * dm.heightPixels);
        parameters.videoCaptureParameters.framerate = SCREEN_FRAME_RATE;
        parameters.captureAudio = true;
        parameters.captureVideo = true;

        int result = rtcEngine.startScreenCapture(parameters);
        LogFacade.createWriter().trace().i(TAG, "startScreenCapture---result=" + result);
        // Result -3 is still treated as started: publishing goes ahead, and a toast then says
        // screen audio is not supported.
        if (result == 0 || result == -3) {
            // The screen connection publishes only screen video and audio as broadcaster. It
            // subscribes to nothing and neither records nor plays audio, so the camera
            // connection's media is not duplicated.
            screenOptions.autoSubscribeAudio = false;
            screenOptions.autoSubscribeVideo = false;
            screenOptions.publishScreenCaptureAudio = true;
            screenOptions.publishScreenCaptureVideo = true;
            screenOptions.publishCameraTrack = false;
            screenOptions.publishMicrophoneTrack = false;
            screenOptions.enableAudioRecordingOrPlayout = false;
            screenOptions.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
            screenOptions.channelProfile = 1;
            screenConnection = new RtcConnection();
            screenConnection.channelId = channelName;
            screenConnection.localUid = myUserId;
            // Casting updates the already joined main connection to publish the screen. Otherwise
            // a second connection joins with the screen token and its own event handler.
            if (isSide) {
                rtcEngine.updateChannelMediaOptions(screenOptions);
            } else {
                rtcEngine.joinChannelEx(rtc_screen_token, screenConnection,
                        screenOptions, new RtcEventHandlerImpl(channelName));
            }
            if (result == -3) {
                CxToast.makeText(context, context.getString(R.string.course_online_screen_capture_not_surpport_voice)).show();
            }
        } else {
            // On any other result, the notification or foreground service started above is stopped
            // before the failure toast.
            if (isSide) {
                CommonNotificationService.stop(activity);
            } else {
                stopShareForeground();
            }
            CxToast.makeText(context, context.getString(R.string.course_online_screen_capture_failed)).show();
        }
    }

    /**
     * Only on API 29 and later; on earlier versions no service is started for sharing.
     */
    public final void startShareForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(context, DesktopShareService.class);
            context.startForegroundService(intent);
        }
    }

    /**
     * Stops the share service on API 26 and later; no notification is shown for casting, which
     * uses CommonNotificationService instead.
     */
    public void stopShareForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(context, DesktopShareService.class);
            context.stopService(intent);
        }
    }

    /**
     * Stops the notification or service first. Then, if a screen connection exists, it unpublishes
     * every screen track and sets audience before stopping capture, and leaves that connection.
     * The screenConnection reference itself is kept.
     */
    public void stopScreenCapture() {
        boolean isSide = TextUtils.equals(SIDE_SCREEN_KEY, shareType) || TextUtils.equals(MAIN_SCREEN_KEY, shareType);
        if (isSide) {
            CommonNotificationService.stop(context);
        } else {
            stopShareForeground();
        }
        if (rtcEngine != null) {
            if (screenConnection != null && screenOptions != null) {
                screenOptions.autoSubscribeAudio = false;
                screenOptions.autoSubscribeVideo = false;
                screenOptions.publishScreenCaptureVideo = false;
                screenOptions.publishScreenCaptureAudio = false;
                screenOptions.publishCameraTrack = false;
                screenOptions.publishMicrophoneTrack = false;
                screenOptions.enableAudioRecordingOrPlayout = false;
                screenOptions.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;
                rtcEngine.updateChannelMediaOptionsEx(screenOptions, screenConnection);
            }
            rtcEngine.stopScreenCapture();
        }
        if (screenConnection != null && rtcEngine != null) {
            rtcEngine.leaveChannelEx(screenConnection);
        }
    }

    /**
     * 开头直播
     */
    public int startRtmpStream(String rtmpUrl) {
        // Returns -100 without an engine, otherwise the engine's start result, which is also
        // logged.
        if (rtcEngine == null)
            return -100;
        int result;
        //开始推流
        if (isTranscoding()) {
            result = rtcEngine.startRtmpStreamWithTranscoding(rtmpUrl, liveTranscoding);
        } else {
            result = rtcEngine.startRtmpStreamWithoutTranscoding(rtmpUrl);
        }
        LogFacade.createWriter().info("startRtmpStreaming = " + result);
        return result;
    }

    /**
     * 旁路直播
     */
    public void startRtmpStreamWithTranscoding(String rtmpUrl, MessageCallback callback) {
        LogFacade.createWriter().info("startRtmpStreamWithTranscoding..");
        updateTranscodingUser(true);
        (pushTask = new RtmpStreamRetryTask(this, rtmpUrl, callback)).execute();
    }

    /**
     * With an engine it returns the stop result. Only without one is pushTask cancelled and -1
     * returned.
     */
    public int stopRtmpStream(String rtmpUrl) {
        if (rtcEngine != null) {
            return rtcEngine.stopRtmpStream(rtmpUrl);
        }
        if (pushTask != null) {
            pushTask.cancel(true);
        }
        return -1;
    }

    /**
     * Stops the push, cancels any retry task, empties the layout's user list and leaves the live
     * channel; the leave outcome is only logged.
     */
    public void stopLive(String rtmUrl) {
        LogFacade.createWriter().info("stopLive...");
        stopRtmpStream(rtmUrl);
        if (pushTask != null) {
            pushTask.cancel(true);
        }
        liveTranscoding.getUsers().clear();
        leaveLiveChannel(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogFacade.createWriter().info("leaveLiveChannel onSuccess" );
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogFacade.createWriter().warn("leaveLiveChannel errorInfo = " + errorInfo.toString());
            }
        });
    }

    public boolean isTranscoding() {
        return liveTranscoding != null;
    }

    /**
     * An empty token is passed as null. Video is not auto-subscribed. The channel name goes into
     * rtcEventHandler before joining so that getCurrentChannel and the forwarded events report it.
     * Beauty is applied again after every join.
     */
    public void joinRtcChannel(String rtc_token, String channelName, int myUserId) {
        if (rtcEngine == null)
            return;
        if (TextUtils.equals(rtc_token, "")) {
            rtc_token = null;
        }
        LogFacade.createWriter().trace().i("AgroManager", "joinChannel = " + channelName);
        rtcEngine.setParameters("{\"che.video.android_zero_copy_mode\":0}");
        rtcEngine.setParameters("{\"che.audio.enable_audio_dump\":true}");
        ChannelMediaOptions options = new ChannelMediaOptions();
        options.autoSubscribeAudio = true;
        options.autoSubscribeVideo = false;

        rtcEventHandler.channel = channelName;
        rtcEngine.joinChannel(rtc_token, channelName, myUserId, options);

        applyBeautyEffect();
    }

    /**
     * Switches to the channel in TokenInfo. It sets isRecording, leaves the media channel (muting
     * and announcing first) and the main RTM channel, and tells the handler about the new token.
     * It then joins the new main RTM channel and, on success, the media channel with the token's
     * RTC token and localUid. Only the main RTM channel is changed.
     */
    public void joinWithToken(TokenInfo tokenInfo) {
        if (rtcEngine == null)
            return;

        LessonOnlineManager.isRecording = true;

        leaveRtcChannel();
        leaveMainChannel();

        if (getEventHandler() != null) {
            getEventHandler().onTokenRefreshed(tokenInfo);
        }

        joinMainChannel(tokenInfo.getChannelId(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        joinRtcChannel(tokenInfo.getRtcToken(), tokenInfo.getChannelId(), ConferenceUserManager.getInstance().localUid);
                    }
                });
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                LogFacade.createWriter().info("----onFailure22222---channel===" + tokenInfo.getChannelId()+"-----"+(errorInfo == null ? "" : errorInfo.toString()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same error mapping as the other joins: 2000 plus the SDK code, with the
                        // join-timeout text for code 4.
                        int code = 2000;
                        String text = "";
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                            if (errorInfo.getErrorCode() == 4) {
                                text = context.getString(R.string.course_online_rtm_join_channel_timeout);
                            }
                        }
                        if (getEventHandler() != null) {
                            getEventHandler().onErrorMessage(code, text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Leaves and rejoins like joinWithToken but with the stored channelName and rtcToken. The
     * roster is refreshed between the RTM join and the media join, and the media join is posted to
     * the handler from the refresh action.
     */
    public void rejoinChannel() {
        leaveRtcChannel();
        leaveMainChannel();

        if (getEventHandler() != null) {
            getEventHandler().onTokenRefreshed(null);
        }

        joinMainChannel(channelName, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                OnlineCourseRtcManager.this.refreshMembers(new LoginAction() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                joinRtcChannel(rtcToken, channelName, ConferenceUserManager.getInstance().localUid);
                            }
                        });
                    }
                });

            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                LogFacade.createWriter().info("----onFailure22222---channel===" + channelName+"-----"+(errorInfo == null ? "" : errorInfo.toString()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2000;
                        String text = "";
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                            if (errorInfo.getErrorCode() == 4) {
                                text = context.getString(R.string.course_online_rtm_join_channel_timeout);
                            }
                        }
                        if (getEventHandler() != null) {
                            getEventHandler().onErrorMessage(code, text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Skipped while a middle channel exists or there is no client. Once the channel is joined,
     * managers call notifyTeacherCome on the handler thread; other members join silently.
     */
    public void joinMiddlePageChannel(String channelName) {
        if (middleChannel != null || rtmClient == null)
            return;
        String name = channelName + "middlePage";
        middleChannel = rtmClient.createChannel(name, new CourseChannelListener(name));
        middleChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LogFacade.createWriter().trace().i(TAG, "joinWaitingTeacherInChannel onSuccess----channel====" + channelName);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //如果当前进群的是老师
                        if (ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
                            LessonOnlineManager.getInstance(context).notifyTeacherCome();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final ErrorInfo errorInfo) {
                LogFacade.createWriter().trace().i(TAG, "joinWaitingTeacherInChannel onFailure----channel====" + channelName + "---" + (errorInfo == null ? "" : errorInfo.toString()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int code = 2000;
                        String text = "";
                        if (errorInfo != null) {
                            code += errorInfo.getErrorCode();
                            if (errorInfo.getErrorCode() == 4) {
                                text = context.getString(R.string.course_online_rtm_join_channel_timeout);
                            }
                        }
                        if (getEventHandler() != null) {
                            getEventHandler().onErrorMessage(code, text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Leaves, releases and clears the middle channel so that joinMiddlePageChannel can create it
     * again.
     */
    public void leaveMiddleChannel() {
        if (middleChannel != null) {
            middleChannel.leave(null);
            middleChannel.release();
            middleChannel = null;
        }
    }

    /**
     * Also guarded against duplicates. After the join, members load straight from the join
     * callback without posting; a failure goes through the handler as 2000 plus the SDK code.
     */
    public void joinWaitRoomChannel(String channelName) {
        if (waitRoomChannel == null && rtmClient != null) {
            String name = channelName + "waitRoom";
            waitRoomChannel = rtmClient.createChannel(name, new CourseChannelListener(name));
            waitRoomChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogFacade.createWriter().trace().i(TAG, "joinWaitingChannel onSuccess----channel====" + channelName);
                    refreshWaitRoomMembers();
                }

                @Override
                public void onFailure(final ErrorInfo errorInfo) {
                    LogFacade.createWriter().trace().i(TAG, "joinWaitingChannel onFailure----channel====" + channelName + "---" + (errorInfo == null ? "" : errorInfo.toString()));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int code = 2000;
                            String text = "";
                            if (errorInfo != null) {
                                code += errorInfo.getErrorCode();
                                if (errorInfo.getErrorCode() == 4) {
                                    text = context.getString(R.string.course_online_rtm_join_channel_timeout);
                                }
                            }
                            if (getEventHandler() != null) {
                                getEventHandler().onErrorMessage(code, text);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Clears the contact list even when there is no wait-room channel to leave.
     */
    public void leaveWaitRoomChannel() {
        if (waitRoomChannel != null) {
            waitRoomChannel.leave(null);
            waitRoomChannel.release();
            waitRoomChannel = null;
        }
        ConferenceUserManager.getInstance().clearContacts();
    }

    /**
     * Adjusts the local encoder size to the number of roster entries with video on, counting up to
     * 3: 1 gives 1920x1080, 2 gives 1280x720 and 3 or more gives 640x360. It skips while the local
     * camera is off, or when the count is 0. The observer is registered with observeForever; a
     * previous one is removed first, and destroy removes it.
     */
    public final void observeUserStatus() {
        if (userStatusObserver != null) {
            ConferenceUserManager.getInstance().getUserStatusLiveData().removeObserver(userStatusObserver);
        }
        userStatusObserver = new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> userStatusDatas) {
                UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
                if (data != null && !data.containStatus(1)) {
                    // 统计开着视频的成员数（最多数到 3），据此调整本地编码分辨率
                    int videoCount = 0;
                    if (userStatusDatas != null && !userStatusDatas.isEmpty()) {
                        Iterator<UserStatusData> iterator = userStatusDatas.iterator();
                        while (iterator.hasNext()) {
                            UserStatusData item = iterator.next();
                            // The pre-increment in the condition counts each entry without status
                            // 1 and ends the scan at the third. For example, five entries with
                            // video on give 3, so 640x360; two give 1280x720.
                            if (item != null && !item.containStatus(1) && ++videoCount >= 3) {
                                break;
                            }
                        }
                    }
                    if (videoCount >= 3) {
                        if (rtcEngine != null && encoderConfig != null) {
                            VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_640x360;
                            // The encoder is applied again only when the size actually changes, so
                            // roster updates that keep the same count cause no engine call.
                            if (!encoderConfig.dimensions.equals(dimensions)) {
                                encoderConfig.dimensions = dimensions;
                                rtcEngine.setVideoEncoderConfiguration(encoderConfig);
                            }
                        }
                    } else if (videoCount == 2) {
                        if (rtcEngine != null && encoderConfig != null) {
                            VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_1280x720;
                            if (!encoderConfig.dimensions.equals(dimensions)) {
                                encoderConfig.dimensions = dimensions;
                                rtcEngine.setVideoEncoderConfiguration(encoderConfig);
                            }
                        }
                    } else if (videoCount == 1 && rtcEngine != null && encoderConfig != null) {
                        VideoEncoderConfiguration.VideoDimensions dimensions = DEFAULT_VIDEO_DIMENSIONS;
                        if (!encoderConfig.dimensions.equals(dimensions)) {
                            encoderConfig.dimensions = dimensions;
                            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
                        }
                    }
                }
            }
        };
        ConferenceUserManager.getInstance().getUserStatusLiveData().observeForever(userStatusObserver);
    }

    /**
     * Nothing happens without an engine or with an empty layout. Otherwise every user's position
     * and size is recomputed for the current count, and the whole layout is sent to the engine.
     */
    public void updateLiveUserView() {
        if (rtcEngine == null)
            return;

        int userCount = liveTranscoding.getUserCount();
        if (userCount == 0) {
            return;
        }
        LogFacade.createWriter().info("updateLiveUserView..userCount = " + userCount);

        // With one user the canvas is 360 wide and 640 tall, the 640x360 preset's height and width
        // in swapped order, and that user fills it.
        if (userCount == 1) { //直播转码参数配置
            liveTranscoding.width = VideoEncoderConfiguration.VD_640x360.height;
            liveTranscoding.height = VideoEncoderConfiguration.VD_640x360.width;

            LiveTranscoding.TranscodingUser user = liveTranscoding.getUsers().get(0);
            user.x = 0;
            user.y = 0;
            user.width = liveTranscoding.width;
            user.height = liveTranscoding.height;
            LogFacade.createWriter().info("transcoding.width = " + liveTranscoding.width + "; transcoding.height = " + liveTranscoding.height);
        } else {
            // With two or more users the canvas is 1280x720.
            liveTranscoding.width = VideoEncoderConfiguration.VD_1280x720.width;
            liveTranscoding.height = VideoEncoderConfiguration.VD_1280x720.height;

            int col = 2;
            int screenWidth = liveTranscoding.width;
            // line is 1 for two users and 2 for three or four. viewHeight serves as each tile's
            // width and viewWidth as its height, giving 405x720 tiles or 202x360 tiles.
            int line = userCount > 2 ? 2 : 1;
            int viewWidth = 720 / line;
            int viewHeight = 405 / line;
            // Padding splits the leftover width into three gaps around two columns. For example,
            // two users give (1280-810)/3 = 156 and four users give (1280-404)/3 = 292.
            int padding = (screenWidth - viewHeight * 2) / (col + 1);
            LogFacade.createWriter().info("userCount = " + userCount + "；col = " + col + ", lineCont" + line + " ; width = " + viewHeight + " , height = " + viewWidth);
            for (int i = 0; i < userCount; i++) {
                LiveTranscoding.TranscodingUser user = liveTranscoding.getUsers().get(i);

                String puid = AccountManager.getInstance().getAccount().getPuid();
                // While the local user is screen sharing, the entry whose uid equals the account
                // puid is skipped, so its position and size stay as they were.
                if(ConferenceUserManager.getInstance().getScreenShareData() != null && ConferenceUserManager.isSelfUid(ConferenceUserManager.getInstance().getScreenShareData().mUid)){
                    if(TextUtils.equals(String.valueOf(user.uid), puid)){
                        LogFacade.createWriter().info("isScreenShoting remove video");
                        continue;
                    }
                }

                // Row is i/2 and column is i%2. Examples: two users, i=1 gives x = 405+156+156 =
                // 717, y = 0; four users, i=3 gives row 1, column 1, x = 202+292+292 = 786, y =
                // 360.
                int nowLine = i / col;
                int nowCol = nowLine > 0 ? i % col : i;

                int positionX = nowCol * viewHeight + nowCol * padding + padding;
                int positionY = nowLine * viewWidth;

                user.x = positionX;
                user.y = positionY;
                user.width = viewHeight;
                user.height = viewWidth;
                LogFacade.createWriter().info("i = " + i + "; nowLine = " + nowLine + " ； x = " + positionX + " , y = " + positionY);
                LogFacade.createWriter().info("user.width  = " + user.width + "; user.height = " + user.height);
            }
        }
        rtcEngine.updateRtmpTranscoding(liveTranscoding);
    }

    /**
     * Treats the account puid (added by updateTranscodingUser) and offsetLocalUid (the uid screen
     * capture joins with) as a pair. The puid is not added while offsetLocalUid is present, and
     * adding offsetLocalUid removes the puid. Past that, at most four users are kept, and the
     * layout is refreshed only when addUser returns 0.
     */
    public void addUserToLiveTranscoding(int uid) {
        LogFacade.createWriter().info("addUserToLiveTranscoding..");
        if (!isTranscoding()) {
            LogFacade.createWriter().info(" isTranscoding false.");
            return;
        }
        Integer puid = NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid());

        if (puid == uid) {
            for (LiveTranscoding.TranscodingUser user : liveTranscoding.getUsers()) {
                if (user.uid == ConferenceUserManager.getInstance().offsetLocalUid) {
                    return;
                }
            }
        }

        if (ConferenceUserManager.getInstance().offsetLocalUid == uid) {
            for (LiveTranscoding.TranscodingUser user : liveTranscoding.getUsers()) {
                if (user.uid == puid) {
                    liveTranscoding.removeUser(puid);
                    break;
                }
            }
        }

        if (liveTranscoding.getUsers().size() >= MAX_TRANSCODING_USERS) {
            LogFacade.createWriter().warn("user size max ed..");
            return;
        }

        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        user.uid = uid;
        int result = liveTranscoding.addUser(user);
        if (result == 0) {
            updateLiveUserView();
        }
    }

    /**
     * The layout is refreshed only when removeUser reports 0.
     */
    public void removeUserFromLiveTranscoding(int uid) {
        LogFacade.createWriter().info("removeUserToLiveTranscoding..");
        int result = liveTranscoding.removeUser(uid);
        if (result == 0) {
            updateLiveUserView();
        }
    }

    /**
     * Adds or removes the account puid, parsed to an int, in the live layout.
     */
    public void updateTranscodingUser(boolean join) {
        Integer uid = NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid());
        if (join) {
            addUserToLiveTranscoding(uid);
        } else {
            removeUserFromLiveTranscoding(uid);
        }
    }

    public void startAudioDump() {
        LogFacade.createWriter().trace().i(TAG, "dump...");
        // Logs are zipped and uploaded only when the engine accepts the dump parameter with 0.
        if (rtcEngine != null && rtcEngine.setParameters("{\"che.audio.start_audio_dump\":\"\"}") == 0) {
            zipAndUploadLogs();
        }
    }

    public final void zipAndUploadLogs() {
        LogFacade.createWriter().trace().i(TAG, "zipDump...");
        // zipLogs runs as a batch job off the caller's thread. A non-empty path is uploaded to
        // cloud storage, and errors are ignored.
        JobFactory.createBatchJob().submit(() -> zipLogs()).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String s) {
                if (!TextUtils.isEmpty(s)) {
                    uploadLogToCloud(s);
                }
            }

            @Override
            public void onError(Throwable tr) {
            }
        });
    }

    /**
     * 将声网日志、音频 dump、近期崩溃日志和 logcat 打包，返回 zip 路径
     */
    public static String zipLogs() {
        String zipPath = "";
        try {
            Thread.sleep(1000L);
            String nowDate = DateUtils.getNowDataFormat("yyyyMMddHHmmssSSS");
            File agoraLogDir = ContextHelper.getContext().getExternalFilesDir("classroom/agora/log");
            File filesDir = ContextHelper.getContext().getExternalFilesDir("");
            // Every selected file is compressed into this one zip path, whose name holds the puid
            // and a millisecond timestamp.
            zipPath = filesDir.getPath() + File.separator + "ketang_android_" + AccountManager.getInstance().getAccount().getPuid()
                    + "_5_logs_" + nowDate + ".zip";
            if (agoraLogDir != null && agoraLogDir.exists()) {
                File[] files = agoraLogDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Only .log files whose names contain the account puid are taken from the
                        // SDK log directory.
                        if (file.getName().contains(AccountManager.getInstance().getAccount().getPuid()) && file.getName().endsWith(".log")) {
                            String result = ZipUtils.compress(file.getPath(), zipPath, "");
                            LogFacade.createWriter().trace().i(TAG, !TextUtils.isEmpty(result) + "; zip agora log = " + file.getName());
                        }
                    }
                }
            }
            if (filesDir.exists()) {
                File[] files = filesDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // && binds tighter than ||, so the rule is .wav, or .pcm, or
                        // agorasdk*.log. Each matching file is deleted right after it is added.
                        if (file.getName().endsWith(".wav") || file.getName().endsWith(".pcm")
                                || file.getName().startsWith("agorasdk") && file.getName().endsWith(".log")) {
                            String result = ZipUtils.compress(file.getPath(), zipPath, "");
                            LogFacade.createWriter().trace().i(TAG, !TextUtils.isEmpty(result) + "; zip  agora audio = " + file.getName());
                            file.delete();
                        }
                    }
                }
            }
            File crashDir = ContextHelper.getContext().getExternalFilesDir("crash");
            if (crashDir != null && crashDir.exists()) {
                File[] files = crashDir.listFiles();
                if (files != null && files.length > 0) {
                    // 只打包最近 5 天的崩溃日志
                    long since = System.currentTimeMillis() - 432000000L;
                    for (File file : files) {
                        if (since < file.lastModified()) {
                            String result = ZipUtils.compress(file.getPath(), zipPath, "");
                            LogFacade.createWriter().trace().i(TAG, !TextUtils.isEmpty(result) + "; zip crash log = " + file.getName());
                        }
                    }
                }
            }
            File logcatDir = new File(ContextHelper.getContext().getExternalCacheDir(), "log");
            if (logcatDir.exists()) {
                File[] files = logcatDir.listFiles();
                if (files != null && files.length > 0) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    for (File logFile : files) {
                        // Today and yesterday are worked out in UTC for each file. Logcat files
                        // whose names start with either yyyyMMdd string are added, and others are
                        // skipped.
                        long currentTimeMillis = System.currentTimeMillis();
                        String today = format.format(Long.valueOf(currentTimeMillis));
                        String yesterday = format.format(Long.valueOf(currentTimeMillis - 86400000L));
                        if (!TextUtils.isEmpty(today) && logFile.getName().startsWith(today)) {
                            String result = ZipUtils.compress(logFile.getPath(), zipPath, "");
                            LogFacade.createWriter().trace().i(TAG, !TextUtils.isEmpty(result) + "; zip  fileLogcat = " + logcatDir.getName());
                        } else if (!TextUtils.isEmpty(today) && logFile.getName().startsWith(yesterday)) {
                            String result = ZipUtils.compress(logFile.getPath(), zipPath, "");
                            LogFacade.createWriter().trace().i(TAG, !TextUtils.isEmpty(result) + "; zip  fileLogcat = " + logcatDir.getName());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogFacade.createWriter().trace().e(TAG, "zipDump..e = ", e);
        }
        // Returns the path even when nothing was added or a later step threw. It is empty only if
        // the failure came before the path was built, which is the case the caller checks.
        return zipPath;
    }

    /**
     * Posts the file as multipart "files" with productId, type 5 and the puid. The returned
     * LiveData is observed forever, and onUploadLogResult decides whether the file is deleted.
     */
    public final void uploadLogFile(String path) {
        LogFacade.createWriter().trace().i(TAG, "uploadLog  = " + path);
        File file = new File(path);
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", file.getName(), body).addFormDataPart("productId", String.valueOf(AppConfig.PRODUCT_ID))
                .addFormDataPart("type", "5").addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());
        RetrofitProvider.createRetrofit("https://upload.example/").create(MeetingService.class).uploadLog(builder.build())
                .observeForever(resource -> onUploadLogResult(file, resource));
    }

    /**
     * A success with result 1 deletes the file, a success with another result keeps it and logs
     * the error message, and a transport error deletes it. Any other state does nothing.
     */
    public static void onUploadLogResult(File file, Resource2 resource) {
        if (resource.isSuccess()) {
            if (((TData) resource.data).getResult() == 1) {
                LogFacade.createWriter().trace().i(TAG, "uploadLog.success..");
                FileUtils.delete(file);
            } else {
                LogFacade.createWriter().trace().e(TAG, "uploadLog = " + ((TData) resource.data).getErrorMsg());
            }
        } else if (resource.isError()) {
            LogFacade.createWriter().trace().i(TAG, "uploadLog.isError..");
            FileUtils.delete(file);
        }
    }

    /**
     * Sends srcAsHd=1 with the upload. Status 1 passes the uploaded file data to onLogUploaded,
     * and the local zip is deleted whatever the status.
     */
    public final void uploadLogToCloud(String path) {
        LogFacade.createWriter().trace().i(TAG, "uploadLog  = " + path);
        File file = new File(path);
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), config, new UploadCallback() {
            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {
                    DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                    if (getEventHandler() != null) {
                        getEventHandler().onLogUploaded(data);
                    }
                }
                FileUtils.delete(file);
            }

            @Override
            public void onProgress(int upload, int total) {
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Forwards engine events to the event handler and tags some with this instance's channel.
     * There is one instance for the main connection and a new one for each second or screen
     * connection.
     */
    public class RtcEventHandlerImpl extends IRtcEngineEventHandler {

        /**
         * Set at construction. joinRtcChannel overwrites it for the main instance, and
         * getCurrentChannel reads it.
         */
        public String channel;

        public RtcEventHandlerImpl(String channel) {
            this.channel = channel;
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole, ClientRoleOptions newRoleOptions) {
            LogFacade.createWriter().i("LessonOnlineManager", "------onClientRoleChanged--------oldRole===" + oldRole + "----newRole===" + newRole);
            if (getEventHandler() != null) {
                getEventHandler().onClientRoleChanged(oldRole, newRole, newRoleOptions);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            if (getEventHandler() != null) {
                getEventHandler().onAudioRouteChanged(routing);
            }
        }

        @Override
        public void onLocalVideoStateChanged(Constants.VideoSourceType source, int state, int error) {
            if (getEventHandler() != null) {
                getEventHandler().onLocalVideoStateChanged(source, state, error);
            }
        }

        /**
         * The channel reported is this instance's, not one from the engine.
         */
        @Override
        public void onSnapshotTaken(int uid, String filePath, int width, int height, int errCode) {
            if (getEventHandler() != null) {
                getEventHandler().onFileSaved(channel, uid, filePath, width, height, errCode);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (getEventHandler() != null) {
                getEventHandler().onConnectionStateChanged(state, reason);
            }
        }

        @Override
        public void onError(int errorCode) {
            logError("------onError--------i===" + errorCode);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogFacade.createWriter().i("LessonOnlineManager", "------onJoinChannelSuccess--------uid===" + uid + "----channel===" + channel);
            if (getEventHandler() != null) {
                getEventHandler().onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            if (getEventHandler() != null) {
                getEventHandler().onUserOffline(uid, reason);
            }
        }

        /**
         * Events about the local uid are dropped; others go on as onMicStateChanged with this
         * instance's channel.
         */
        @Override
        public void onUserEnableLocalVideo(int uid, boolean enabled) {
            if (ConferenceUserManager.isSelfUid(uid))
                return;
            if (getEventHandler() != null) {
                getEventHandler().onMicStateChanged(channel, uid, enabled);
            }
        }

        /**
         * A remote join goes on as onVideoStateChanged with the elapsed time and this instance's
         * channel.
         */
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            if (getEventHandler() != null) {
                getEventHandler().onVideoStateChanged(uid, elapsed, channel);
            }
        }

        @Override
        public void onRtcStats(RtcStats rtcStats) {

        }

        @Override
        public void onNetworkTypeChanged(int networkType) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            if (getEventHandler() != null) {
                getEventHandler().onNetworkQuality(uid, txQuality, rxQuality);
            }
        }

        /**
         * Arrives at the 360 ms interval set in initRtcEngine and goes on with this instance's
         * channel.
         */
        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            if (getEventHandler() != null) {
                getEventHandler().onSpeakersVolume(speakers, totalVolume, channel);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats remoteVideoStats) {
            if (getEventHandler() != null) {
                getEventHandler().onRemoteVideoStats(remoteVideoStats);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            if (getEventHandler() != null) {
                getEventHandler().onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats remoteAudioStats) {
            if (getEventHandler() != null) {
                getEventHandler().onRemoteAudioStats(remoteAudioStats);
            }
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            if (getEventHandler() != null) {
                getEventHandler().onRemoteAudioStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onActiveSpeaker(int uid) {
            if (getEventHandler() != null) {
                getEventHandler().onActiveSpeaker(uid);
            }
        }

        @Override
        public void onVideoSizeChanged(Constants.VideoSourceType source, int uid, int width, int height, int rotation) {
            if (getEventHandler() != null) {
                getEventHandler().onVideoSizeChanged(source, uid, width, height, rotation);
            }
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            if (getEventHandler() != null) {
                getEventHandler().onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
            }
        }
    }

    /**
     * Must run before initRtcEngine and the initRtmClient variants, which read these fields. It
     * only stores values, so nothing changes in a joined session until a join runs again.
     */
    public void setConfig(String rtc_appid, String channelName, int clazzMemberRole, String rtc_token, String rtm_token, String rtc_screen_token,
                          int audioStatus, int videoStatus, int screenStatus, int hosterLimit, String shareType, int shareUid) {
        this.rtcAppId = rtc_appid;
        this.channelName = channelName;
        this.clazzMemberRole = clazzMemberRole;
        this.rtcToken = rtc_token;
        this.rtmToken = rtm_token;
        this.rtcScreenToken = rtc_screen_token;
        this.audioStatus = audioStatus;
        this.videoStatus = videoStatus;
        this.screenStatus = screenStatus;
        this.hosterLimit = hosterLimit;
        this.shareType = shareType;
        this.shareUid = shareUid;
    }

    /**
     * 告知对端媒体操作状态
     */
    public void sendMediaStatusToPeer(int uid) {
        try {
            UserStatusData selfUserStatus = ConferenceUserManager.getInstance().findByUid(ConferenceUserManager.getInstance().localUid);
            if (selfUserStatus != null) {
                // Flags are inverted into 1 for on: video is on unless status 1, audio unless
                // status 2, and op is 1 while status 8 is set. Example: only status 1 set gives
                // videoStatus 0, audioStatus 1, op 0. Nothing is sent if the local entry is
                // missing.
                int videoStatus = selfUserStatus.containStatus(1) ? 0 : 1;
                int audioStatus = selfUserStatus.containStatus(2) ? 0 : 1;
                int audioTweet = selfUserStatus.containStatus(8) ? 1 : 0;

                JSONObject userStatus = new JSONObject();
                userStatus.put("videoStatus", videoStatus);
                userStatus.put("audioStatus", audioStatus);

                JSONObject userCallStatus = new JSONObject();
                userCallStatus.put("op", audioTweet);
                userCallStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());
                userStatus.put("userCallStatus", userCallStatus);

                JSONObject result = new JSONObject();
                result.put("userDevStatus", userStatus);
                sendToPeer(uid, result.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 告知对端角色
     */
    public void sendUserRoleToPeer(int uid) {
        // Sends the same payload as buildUserRoleJson, which always carries role 3.
        sendToPeer(uid, buildUserRoleJson());
    }

    public void sendCallStatus(final int callStatus) {
        try {

            UserStatusData selfUserStatus = ConferenceUserManager.getInstance().getLocalUserStatus();
            if (selfUserStatus != null) {
                // Status 8 is cleared for 0 and set for any other value before sending, so
                // sendMediaStatusToPeer later reports the same op.
                if (callStatus == 0) {
                    selfUserStatus.removeStatus(8);
                } else {
                    selfUserStatus.appendStatus(8);
                }
            }

            JSONObject userCallStatus = new JSONObject();
            userCallStatus.put("op", callStatus);
            userCallStatus.put("memberPuid", AccountManager.getInstance().getAccount().getPuid());

            JSONObject result = new JSONObject();
            result.put("userCallStatus", userCallStatus);

            sendToGroupChannel(result.toString(), new ResultCallback() {
                @Override
                public void onSuccess(Object responseInfo) {
                    LogFacade.createWriter().trace().i("AgroManager", "sendCallStatus onSuccess");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogFacade.createWriter().trace().e("AgroManager", "sendCallStatus onFailure = " + errorInfo.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            LogFacade.createWriter().trace().e("AgroManager", "sendCallStatus e = ", e);
        }
    }

    /**
     * Sends {"recordStatus":{"status","recordUid"}} with the account puid to one peer.
     */
    public void sendRecordStatusToPeer(int status, int uid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("recordUid", AccountManager.getInstance().getAccount().getPuid());

            JSONObject root = new JSONObject();
            root.put("recordStatus", jsonObject);
            sendToPeer(uid, root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same recordStatus payload as sendRecordStatusToPeer, sent on the group channel instead.
     */
    public void sendRecordStatusToGroup(int status) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            jsonObject.put("recordUid", AccountManager.getInstance().getAccount().getPuid());

            JSONObject root = new JSONObject();
            root.put("recordStatus", jsonObject);
            sendToGroupChannel(root.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void applyVirtualBackground() {
        // Reads a per-account image path. An empty path disables the virtual background, and a
        // path to an existing file enables it with that image. A path that is not a file leaves
        // the current setting unchanged.
        String path = SharedPrefsUtils.getString6(context, LessonOnlineManager.KEY_VIRTUAL_BG + "_" + AccountManager.getInstance().getAccount().getPuid(), "");
        if (TextUtils.isEmpty(path)) {
            setVirtualBackground(false, new VirtualBackgroundSource(2, 0, "", 0), new SegmentationProperty());
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            setVirtualBackground(true, new VirtualBackgroundSource(2, 0, path, 0), new SegmentationProperty());
        }
    }

    //设置本地画面的渲染模式和镜像模式
    public final void applyLocalRenderMode() {
        // Render mode is always fit. The mirror mode comes from a per-account preference that
        // defaults to 1.
        int renderModeLocal = Constants.RENDER_MODE_FIT; //是否裁剪屏幕显示
        int mirrorModeLocal = SharedPrefsUtils.getInt2(context, LessonOnlineManager.KEY_MIRROR_MODE + "_" + AccountManager.getInstance().getAccount().getPuid(), 1);//是否镜像
        setLocalRenderMode(renderModeLocal, mirrorModeLocal);
    }

    /**
     * Returns -1 without an engine, otherwise the engine's result.
     */
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        if (rtcEngine == null)
            return -1;

        return rtcEngine.setLocalRenderMode(renderMode, mirrorMode);
    }

    public void setVirtualBackground(boolean enabled, VirtualBackgroundSource backgroundSource, SegmentationProperty segproperty) {
        if (rtcEngine != null) {
            rtcEngine.enableVirtualBackground(enabled, backgroundSource, segproperty);
        }
    }

    /**
     * 是否开启美颜
     */
    public void applyBeautyEffect() {
        // Runs after every media join, and only when AgoraConfig.BEAUTY_ENABLED is true; destroy
        // switches it off with the same options.
        if (AgoraConfig.BEAUTY_ENABLED && rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(true, AgoraConfig.BEAUTY_OPTIONS);
        }
    }

    public void disableBeauty() {
        if (rtcEngine != null) {
            rtcEngine.setBeautyEffectOptions(false, AgoraConfig.BEAUTY_OPTIONS);
        }
    }

    /**
     * Leaves, releases and clears the main RTM channel, so joinMainChannel can create a fresh one.
     */
    public final void leaveMainChannel() {
        if (mainChannel != null) {
            mainChannel.leave(null);
            mainChannel.release();
            mainChannel = null;
        }
    }

    public final void leaveRtcChannel() {
        // Non-managers mute camera and mic first. This also sends mediaOperate off messages while
        // the main channel is still joined, which is why joinWithToken and rejoinChannel call this
        // before leaveMainChannel. Then the screen share stops if one was started, the engine
        // leaves, the roster is reset with resetToSelf, and onUnmuteAll is sent.
        if (!ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())) {
            muteLocalVideo(true);
            muteLocalAudio(true);
        }
        if (LessonOnlineManager.isInitialized) {
            stopScreenShot();
        }
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
        ConferenceUserManager.getInstance().resetToSelf();
        if (getEventHandler() != null) {
            getEventHandler().onUnmuteAll();
        }
    }

    /**
     * Clears the screen-share entry only if it belongs to offsetLocalUid, then stops capture.
     * isInitialized is false afterwards on both paths.
     */
    public void stopScreenShot() {
        if (rtcEngine == null) {
            LessonOnlineManager.isInitialized = false;
            return;
        }
        ConferenceUserManager.getInstance().clearScreenShareIfUid(ConferenceUserManager.getInstance().offsetLocalUid);
        stopScreenCapture();
        LessonOnlineManager.isInitialized = false;
    }

    public final void logError(String msg) {
    }

    /**
     * One listener per RTM channel, made with that channel's full name. Member counts from
     * channels ending in "group" or "waitRoom" are ignored, so only main and middle-page counts
     * reach the handler. Join and leave events carry the channel name.
     */
    public class CourseChannelListener implements RtmChannelListener {
        public String channel;

        public CourseChannelListener(String channel) {
            this.channel = channel;
        }

        @Override
        public void onMemberCountUpdated(int memberCount) {
            if (!TextUtils.isEmpty(channel) && (channel.endsWith("group") || channel.endsWith("waitRoom"))) {
                return;
            }
            logError("----onMemberCountUpdated====" + memberCount);
            LogFacade.createWriter().i("onlineCourse", "onMemberCountUpdated====" + memberCount);
            if (getEventHandler() != null) {
                getEventHandler().onMemberCountUpdated(memberCount);
            }
        }

        @Override
        public void onAttributesUpdated(List<RtmChannelAttribute> attributeList) {
            if (getEventHandler() != null) {
                getEventHandler().onAttributesUpdated(attributeList);
            }
        }

        @Override
        public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
            if (getEventHandler() != null) {
                getEventHandler().onMessageReceived(message, fromMember);
            }
        }

        @Override
        public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {
            if (getEventHandler() != null) {
                getEventHandler().onImageMessageReceived(rtmImageMessage, rtmChannelMember);
            }
        }

        @Override
        public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {
            if (getEventHandler() != null) {
                getEventHandler().onFileMessageReceived(rtmFileMessage, rtmChannelMember);
            }
        }

        @Override
        public void onMemberJoined(RtmChannelMember member) {
            if (getEventHandler() != null) {
                getEventHandler().onMemberJoinedChannel(member, channel);
            }
        }

        @Override
        public void onMemberLeft(RtmChannelMember member) {
            if (getEventHandler() != null) {
                getEventHandler().onMemberLeftChannel(member, channel);
            }
        }
    }

    /**
     * Creates a default RtcConfig on first call, so callers such as initRtcEngine never get null.
     */
    public RtcConfig getRtcConfig() {
        if (rtcConfig == null) {
            rtcConfig = new RtcConfig();
        }
        return rtcConfig;
    }
}
