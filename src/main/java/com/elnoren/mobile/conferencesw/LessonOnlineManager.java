/*
 * Keeps a single process-wide lesson session, created lazily by getInstance: the meeting bean, the
 * room tokens given to initRtc, the chosen engine, local media flags, groups, raised-hand lists,
 * help messages and the violation countdown. The expected order is setMeetingBean and initRtc,
 * then start or startEngine. That call builds the engine for sdkType on first use, joins, and
 * posts the repeating report tasks to a main-looper TaskHandler. Media, message and kick methods
 * go to the Agora engine when it exists and otherwise to the conference engine, and engine
 * callbacks are passed on to the registered LessonOnlineListeners. Each leave path releases the
 * engines and their pending tasks first, then clearSession wipes the session fields so the
 * singleton can serve a later lesson.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.FloatOnlineShareView;
import com.elnoren.mobile.conferencesw.bean.CourseTeacher;
import com.elnoren.mobile.conferencesw.bean.CourseTeacherData;
import com.elnoren.mobile.conferencesw.bean.DalneTiaScreenFile;
import com.elnoren.mobile.conferencesw.bean.HelpMessage;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.MeetExtend;
import com.elnoren.mobile.conferencesw.bean.RecordData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.mobile.conferencesw.bean.RaiseHandsPerson;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.mobile.conferencesw.bean.ViolationPerson;
import com.elnoren.mobile.conferencesw.view.LessonOnlineControlDialog;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.meeting.MeetingEventHandler;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import conference.MeetingApiHelper;
import conference.MeetingService;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;

/**
 * The one interactive-lesson (课堂) session of the app: the meeting bean and tokens it was started
 * with, the engine that carries it (Agora through OnlineCourseRtcManager when sdkType is
 * SDK_AGORA, else the conference engine through ConferenceController), the local media state,
 * the raised hands, help requests, violation countdown and the repeating report tasks that
 * TaskHandler runs. Screens register a LessonOnlineListener to hear about the session.
 */
public class LessonOnlineManager {
    public static final String TAG = "LessonOnlineManager";

    /** What codes of the repeating tasks run by TaskHandler. */
    public static final int DELAY_2S = 2000;     // talk volume report, every statTalkInterval s
    /**
     * The 3000 in the name is not the delay: startReports posts this code after getStatInterval()
     * seconds.
     */
    public static final int DELAY_3S = 3000;     // stat report, every statInterval s
    public static final int DELAY_5S = 5000;     // group online info, once
    public static final int CODE_3001 = 3001;    // share pointer, every sharePointerInterval s
    public static final int CODE_4001 = 4001;    // scheduled check, once
    public static final int CODE_5001 = 5001;    // camera image check, every imgCheckHZ s
    public static final int CODE_6001 = 6001;    // screen image check, every imgCheckHZ s
    public static final int CODE_7001 = 7001;    // own group channel joined

    /**
     * startEngine compares sdkType with this value alone: any other value runs the lesson on
     * ConferenceController.
     */
    public static final int SDK_AGORA = 0;

    public static final String RESULT_PAGE_URL = "https://meet.example/res/app/meet/compare/result.html?uuid=%s";
    public static final String HISTORY_PAGE_URL = "https://meet.example/res/app/meet/compare/history.html?uuid=%s";
    public static final String KEY_VIRTUAL_BG = "lesson_online_virtual_bg";
    public static final String KEY_MIRROR_MODE = "lesson_online_mirror_mode";

    /**
     * Set at the end of every startEngine and cleared by releaseEngines2; it marks the engines as
     * started, not a confirmed join.
     */
    public static volatile boolean isInitialized;
    public static volatile boolean isRecording;
    public static volatile boolean isRecording2;
    /**
     * Set on every onHandRaised engine event; this class never sets it back to false.
     */
    public static volatile boolean hasNewRaiseHand;
    /** SDK type of the scene that is running; events of another SDK's scene are ignored. */
    public static int currentSceneMode = SDK_AGORA;

    /**
     * Created once under the class lock and never set back to null; leaving a lesson resets its
     * fields through clearSession instead.
     */
    private static LessonOnlineManager instance;

    /**
     * While non-null the user is treated as being in a group channel: getChannelId2 returns its
     * channel id, sendMessage sends to the group channel and onJoinChannelSuccess posts CODE_7001.
     * onTokenRefreshed sets it and clearSession clears it.
     */
    public TokenInfo tokenInfo;
    /**
     * Last group detail loaded by refreshGroupOnlineInfo and searched by findGroupById; null until
     * that answer arrives.
     */
    public LessonGroupData lessonGroupData;
    /** Id of the lesson's chat conversation. */
    public String channelToken2;
    public boolean handsFreeEnabled;
    /**
     * Both follow a successful muteLocalVideo call together; toggleVideo reads isCameraOn to
     * choose the next state.
     */
    public boolean isCameraOn;
    public boolean isVideoEnabled;
    public boolean handupFlag;
    public FloatOnlineShareView.ViewSize shareViewSize;

    /**
     * Application context, so the singleton, which outlives screens, holds no Activity.
     */
    private final Context context;
    private final TaskHandler handler;
    /**
     * Copy-on-write lists: each loop below walks a snapshot, so a listener may add or remove
     * listeners during a callback without a ConcurrentModificationException.
     */
    private final List<LessonOnlineListener> listeners = new CopyOnWriteArrayList<>();
    private final List<HelpMessage> helpMessages = new CopyOnWriteArrayList<>();
    /**
     * Updated with postValue, which may be called from any thread and delivers on the main thread;
     * a getValue right after may still return the previous value.
     */
    private final MutableLiveData<LessonGroupData> lessonGroupLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<RaiseHandsPerson>> raiseHandsLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<RaiseHandsPerson>> handupLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<RaiseHandsPerson>> screenShareLiveData = new MutableLiveData<>();
    private final MutableLiveData<ViolationPerson> violationLiveData = new MutableLiveData<>();

    private MeetingBean meetingBean;
    /**
     * Overwritten by setMeetingBean, setSdkType and startEngine; tryMuteLocalAudio and
     * muteLocalVideo pick their engine by it.
     */
    private int sdkType = SDK_AGORA;
    /**
     * Built lazily by startEngine and set back to null by releaseEngines2; when both engines
     * exist, the remote-media and message methods use agoraEngine.
     */
    private OnlineCourseRtcManager agoraEngine;
    private ConferenceController videoController;
    private WebClient webClient;
    private DalneTiaScreenFile screenFile;
    private DalneTiaFile1 dalneTiaFile;

    private String appId;
    private String rtcToken;
    private String rtmToken;
    private String screenToken;
    private String rtmChannelKey;
    private String channel;
    private int audioStatus;
    private int videoStatus;
    private int autoSubUid;
    private String shareType;
    private String lock;
    private int shareUid;

    private boolean muted;
    private boolean sharingScreen;
    /**
     * -1 in both coordinates means no float position has been saved yet.
     */
    private int markX = -1;
    private int markY = -1;
    /**
     * 1F is the unscaled size; clearSession restores it.
     */
    private float screenShareScale = 1F;
    private int memberCount;

    public LessonOnlineManager(Context context) {
        this.context = context.getApplicationContext();
        // The report tasks observe their LiveData answers, which only the main thread may do.
        this.handler = new TaskHandler(this, Looper.getMainLooper());
    }

    public static synchronized LessonOnlineManager getInstance(Context context) {
        if (instance == null) {
            // The context is used only on the first call; later calls return the same instance
            // whatever context they pass.
            instance = new LessonOnlineManager(context);
        }
        return instance;
    }

    /** A session holds the audio: a channel is joined through an initialised engine. */
    public static boolean hasActiveInstance() {
        // Needs both a started engine and a non-empty channel: between initRtc and start this is
        // false, while isActive is already true.
        return instance != null && isInitialized && instance.hasActiveChannel();
    }

    public static boolean isActive() {
        return instance != null && instance.hasActiveChannel();
    }

    /**
     * These static accessors let code that holds the manager reach its private handler, meeting
     * uuid, help list and listeners.
     */
    public static Handler getHandler(LessonOnlineManager manager) {
        return manager.handler;
    }

    public static String getMeetUuid(LessonOnlineManager manager) {
        return manager.getMeetingUuid();
    }

    public static List<HelpMessage> getHelpMessages(LessonOnlineManager manager) {
        return manager.helpMessages;
    }

    public static List<LessonOnlineListener> getListeners(LessonOnlineManager manager) {
        return manager.listeners;
    }

    /**
     * Returns the first message whose group id equals groupId, or null when none does;
     * TextUtils.equals counts two nulls as equal.
     */
    public static HelpMessage findHelpMessage(LessonOnlineManager manager, String groupId) {
        for (HelpMessage message : manager.helpMessages) {
            if (TextUtils.equals(message.getGroupId(), groupId)) {
                return message;
            }
        }
        return null;
    }

    /** Stat point: this member is in the meeting (join 1, out 0). */
    public static void reportStats(LessonOnlineManager manager, int out, int level) {
        MeetingBean bean = manager.meetingBean;
        if (bean == null) {
            return;
        }
        // An out of 0 reports a join (flag 1, out 0); any other out sends a flag of 0 with that
        // out value, e.g. out 1 sends 0 and 1.
        MeetingApiHelper.reportGPoint(bean.qrcode, bean.id, bean.puid, out == 0 ? 1 : 0, out);
    }

    /** Talk point: the loudest volume of the last window, above the filter threshold. */
    public static void reportTalkVolume(LessonOnlineManager manager, int volume) {
        MeetingBean bean = manager.meetingBean;
        if (bean == null) {
            return;
        }
        MeetingApiHelper.reportYPoint(bean.qrcode, bean.id, volume);
    }

    /** Share pointer: tells the server this member is still sharing (isEnd 0) or stopped (1). */
    public static void endMeetingWithFlag(LessonOnlineManager manager, int isEnd) {
        MeetingBean bean = manager.meetingBean;
        if (bean == null) {
            return;
        }
        // The share uid is sent as the local uid plus uidOffset, turned into a string.
        String shareUid = "" + (ConferenceUserManager.uidOffset + ConferenceUserManager.getInstance().localUid);
        // A missing token or missing group info sends an empty string instead of failing.
        String groupId = manager.tokenInfo == null ? "" : "" + manager.tokenInfo.getGroupid();
        String activityId = bean.groupInfo == null ? "" : "" + bean.groupInfo.activityId;
        // The channel argument prefers the meeting's room code; see getChannelId3.
        MeetingApiHelper.shareScreen(shareUid, bean.uuid, isEnd, manager.getChannelId3(), "", 0, groupId, activityId, null);
    }

    /** Reloads the meeting settings, so a change made elsewhere is applied. */
    public static void runScheduledCheck(LessonOnlineManager manager) {
        // Passing false keeps loadMeetingSetting from firing onAllMuted on this repeated reload.
        manager.loadMeetingSetting(false);
    }

    public static void refreshGroupOnlineInfo(final LessonOnlineManager manager) {
        MeetingBean bean = manager.meetingBean;
        // Without group info there is no activity id to query, so nothing is asked.
        if (bean == null || bean.groupInfo == null) {
            return;
        }
        MeetingApiHelper.queryGroupDetail(bean.uuid, manager.getClassId(), "" + bean.groupInfo.activityId,
                bean.groupInfo.activityGroupType, new Observer<Resource2<TData<LessonGroupData>>>() {
                    @Override
                    public void onChanged(Resource2<TData<LessonGroupData>> resource) {
                        // A failed or empty answer keeps the previous group data.
                        if (resource == null || resource.data == null || resource.data.getData() == null) {
                            return;
                        }
                        manager.lessonGroupData = resource.data.getData();
                        // The field is set at once, while observers get the value later on the
                        // main thread through postValue.
                        manager.lessonGroupLiveData.postValue(manager.lessonGroupData);
                    }
                });
    }

    public void addListener(LessonOnlineListener listener) {
        // Null and an already registered listener are ignored, so each listener hears each event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LessonOnlineListener listener) {
        listeners.remove(listener);
    }

    // ---- meeting ----

    public void setMeetingBean(MeetingBean bean) {
        this.meetingBean = bean;
        // A null bean clears the meeting but keeps sdkType and channelToken2, and a bean without
        // meetClass also keeps the previous chat id.
        if (bean != null) {
            this.sdkType = bean.sdkType;
            if (bean.meetClass != null) {
                this.channelToken2 = bean.meetClass.chatId;
            }
        }
    }

    public String getMeetingTitle() {
        return meetingBean == null ? null : meetingBean.title;
    }

    public String getCreatorName() {
        return meetingBean == null ? null : meetingBean.createrName;
    }

    public String getMeetingUuid() {
        return meetingBean == null ? null : meetingBean.uuid;
    }

    public String getMeetingUrl() {
        return meetingBean == null ? null : meetingBean.showQrcode;
    }

    public String getFeedbackUrl() {
        return meetingBean == null ? null : meetingBean.feedbackUrl;
    }

    public String getClassId() {
        return meetingBean == null || meetingBean.meetClass == null ? null : meetingBean.meetClass.classId;
    }

    public String getCourseId() {
        return meetingBean == null || meetingBean.meetClass == null ? null : meetingBean.meetClass.courseId;
    }

    /** The lesson's chat id, or the meeting uuid when the lesson has no chat. */
    public String getChatOrMeetId() {
        // An empty or null chat id falls back to the meeting uuid; with no meeting either, the
        // result is null.
        return TextUtils.isEmpty(channelToken2) ? getMeetingUuid() : channelToken2;
    }

    public String getActivityTitle() {
        return meetingBean == null || meetingBean.groupInfo == null ? null : meetingBean.groupInfo.activityTitle;
    }

    public boolean isBoundMeeting() {
        return meetingBean != null && meetingBean.bind == 1;
    }

    public RecordData getRecordData() {
        return meetingBean == null ? null : meetingBean.recordData;
    }

    public int getMemberLimit() {
        return meetingBean == null ? 0 : meetingBean.compareMemLimit;
    }

    public int getCompareChosenMemLimit() {
        return meetingBean == null ? 0 : meetingBean.compareChosenMemLimit;
    }

    /**
     * With no meeting these getters fall back to fixed values: filter volume 20, stats every 60 s,
     * talk volume every 10 s, share pointer every 5 s and image checks every 10 s; a bean's own
     * value is used as it stands.
     */
    public int getFilterVolume() {
        return meetingBean == null ? 20 : meetingBean.filterVolume;
    }

    public int getStatInterval() {
        return meetingBean == null ? 60 : meetingBean.statInterval;
    }

    public int getStatTalkInterval() {
        return meetingBean == null ? 10 : meetingBean.statTalkInterval;
    }

    public int getSharePointerInterval() {
        return meetingBean == null ? 5 : meetingBean.sharePointerInterval;
    }

    public int getImgCheckHz() {
        return meetingBean == null ? 10 : meetingBean.imgCheckHZ;
    }

    /** Image checks run while the meeting names a check config. */
    public boolean isViolationCheckEnabled() {
        // Also needs a non-empty channel, so once clearSession has run no image checks are
        // scheduled.
        return meetingBean != null && !TextUtils.isEmpty(meetingBean.checkConUuid) && hasActiveChannel();
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isHost() {
        // Decided by the role stored for the signed-in account's puid, so the answer can change
        // after loadTeacherRoles applies new roles.
        return ConferenceUserManager.isCreatorOrTeacherRole(ConferenceUserManager.getRoleByPuid(myPuid()));
    }

    public boolean isCoHost() {
        return ConferenceUserManager.isAssistantPuid(myPuid());
    }

    private static String myPuid() {
        return AccountManager.getInstance().getAccount().getPuid();
    }

    /** The meeting's teachers with their roles (creator, teacher, assistants), set on the members present. */
    public void loadTeacherRoles() {
        if (meetingBean == null) {
            return;
        }
        // observeForever keeps the observer registered and must be called on the main thread,
        // which is why onMemberCountUpdated posts this method to the main-looper handler.
        RetrofitProvider.createTokenRetrofit(MeetingService.baseUrl).create(MeetingService.class)
                .getTeachers(getCourseId(), meetingBean.uuid, meetingBean.qrcode).observeForever(resource -> {
                    CourseTeacherData teachers = resource == null || resource.data == null ? null : resource.data.getData();
                    // an answer after the lesson was left would bring back the left account's member list
                    if (teachers != null && teachers.data != null && hasActiveChannel()) {
                        // Roles are applied one teacher at a time, keyed by person id.
                        for (CourseTeacher teacher : teachers.data) {
                            ConferenceUserManager.getInstance().updateUserRole(teacher.getPersonid(), teacher.getRole());
                        }
                    }
                });
    }

    // ---- channel ----

    public void initRtc(String appId, String rtcToken, String rtmToken, String screenToken, String rtmChannelKey,
                        String channel, int audioStatus, int videoStatus, int autoSubUid, String shareType,
                        String lock, int shareUid) {
        // Only stores the room parameters: nothing is joined until start or startEngine reads
        // them, and clearSession nulls them again.
        this.appId = appId;
        this.rtcToken = rtcToken;
        this.rtmToken = rtmToken;
        this.screenToken = screenToken;
        this.rtmChannelKey = rtmChannelKey;
        this.channel = channel;
        this.audioStatus = audioStatus;
        this.videoStatus = videoStatus;
        this.autoSubUid = autoSubUid;
        this.shareType = shareType;
        this.lock = lock;
        this.shareUid = shareUid;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public int getSdkType() {
        return sdkType;
    }

    public String getChannel() {
        return channel;
    }

    /** The meeting's room code, or the channel given to initRtc when no meeting is set. */
    public String getChannelId3() {
        // With a qrcode of "abc" this returns "abc"; with no bean or an empty qrcode it returns
        // the channel from initRtc.
        if (meetingBean != null && !TextUtils.isEmpty(meetingBean.qrcode)) {
            return meetingBean.qrcode;
        }
        return channel;
    }

    /** The channel the user is in now: the group channel while in a group, else the main one. */
    public String getChannelId2() {
        // A group token with a non-empty channel id takes precedence over the main channel.
        if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.getChannelId())) {
            return tokenInfo.getChannelId();
        }
        return channel;
    }

    public boolean hasActiveChannel() {
        // A non-empty channel string is the test for being in a lesson; clearSession sets it to
        // null.
        return !TextUtils.isEmpty(channel);
    }

    public OnlineCourseRtcManager getAgoraEngine() {
        return agoraEngine;
    }

    public ConferenceController getVideoController() {
        return videoController;
    }

    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }

    /** Joins the channel given to initRtc with the engine of the SDK type. */
    public void start(Activity activity) {
        currentSceneMode = sdkType;
        startEngine(sdkType);
        // Only the conference engine is bound to an Activity here; the Agora path takes none at
        // start.
        if (videoController != null && activity != null) {
            videoController.bindActivity(activity);
        }
    }

    public void startEngine(int sdkType) {
        this.sdkType = sdkType;
        currentSceneMode = sdkType;
        // With no meeting bean the host limit is 10000.
        int hosterLimit = meetingBean == null ? 10000 : meetingBean.hosterLimit;
        if (sdkType == SDK_AGORA) {
            // The engine is reused between calls; setConfig and initRtmClient run again each time
            // with the tokens stored now.
            if (agoraEngine == null) {
                agoraEngine = new OnlineCourseRtcManager(context, handler);
                agoraEngine.setEventHandler(eventHandler);
            }
            agoraEngine.setConfig(appId, channel, 0, rtcToken, rtmToken, screenToken, audioStatus, videoStatus,
                    0, hosterLimit, shareType, shareUid);
            agoraEngine.initRtmClient(context);
        } else {
            // The conference engine is reused the same way; setRoomParams hands it the shared
            // handler before joinRoom.
            if (videoController == null) {
                videoController = new ConferenceController(context);
                videoController.setCourseListener(eventHandler);
            }
            videoController.setRoomParams(channel, 0, rtcToken, audioStatus, videoStatus, 0, handler);
            videoController.joinRoom();
        }
        // Set before any join callback arrives, so it only means the engine was started.
        isInitialized = true;
        startReports();
    }

    /** Leaves what runs and joins again with the given SDK type, e.g. after the waiting room. */
    public void restartRtc(int sdkType) {
        // Releasing first nulls both engines and clears the handler, so startEngine builds a fresh
        // engine with the tokens still stored from initRtc.
        releaseEngines2();
        startEngine(sdkType);
    }

    public void onActivityForeground(Activity activity) {
        if (videoController != null && activity != null) {
            videoController.bindActivity(activity);
        }
        // Every listener hears the foreground change, even when no conference engine is bound.
        for (LessonOnlineListener listener : listeners) {
            listener.onForegroundChanged();
        }
    }

    private void startReports() {
        // only the report tasks: the engine's join steps are posted to the same handler
        handler.removeMessages(DELAY_3S);
        handler.removeMessages(CODE_5001);
        if (meetingBean == null) {
            return;
        }
        // Each report task is posted once here; with a statInterval of 60 the first stat message
        // fires after 60000 ms.
        handler.sendEmptyMessageDelayed(DELAY_3S, getStatInterval() * 1000L);
        // Image checks run only while the meeting names a check config and the channel is set.
        if (isViolationCheckEnabled()) {
            handler.sendEmptyMessageDelayed(CODE_5001, getImgCheckHz() * 1000L);
        }
    }

    public void releaseEngines2() {
        // Drops every pending message and runnable on the shared handler: report tasks, engine
        // steps posted there and any pending loadTeacherRoles.
        handler.removeCallbacksAndMessages(null);
        if (agoraEngine != null) {
            agoraEngine.destroy();
            agoraEngine = null;
        }
        if (videoController != null) {
            videoController.exitRoom();
            videoController = null;
        }
        isInitialized = false;
    }

    /** Leaves the lesson; when endForAll is set the meeting is ended on the server too. */
    public void leaveChannel(boolean endForAll, int endStatus) {
        // Read before anything is released, since clearSession nulls the meeting at the end.
        String uuid = getMeetingUuid();
        if (hasActiveChannel() && meetingBean != null) {
            // The end of the share pointer goes out while meetingBean and tokenInfo are still set.
            endMeetingWithFlag(this, 1);
        }
        releaseEngines2();
        // The meeting is ended on the server only when endForAll is set and the uuid is known;
        // leave passes false.
        if (endForAll && !TextUtils.isEmpty(uuid)) {
            MeetingApiHelper.endMeetingWithStatus(uuid, "" + endStatus, null);
        }
        // Listeners hear onClassEnded before clearSession, so they can still read the meeting's
        // fields.
        for (LessonOnlineListener listener : listeners) {
            listener.onClassEnded();
        }
        clearSession();
    }

    public void leave() {
        leaveChannel(false, 0);
    }

    /** Called when the account signs out. */
    public void leaveMeeting() {
        // Also leaves when an engine was started but no channel is set.
        if (hasActiveChannel() || isInitialized) {
            leave();
        }
    }

    /** Leaving the waiting room: nothing was joined yet beyond RTM. */
    public void resetState2() {
        // The waiting room's channel is left while the engine object still exists, before
        // releaseEngines2 destroys it.
        if (agoraEngine != null) {
            agoraEngine.leaveWaitRoomChannel();
        }
        releaseEngines2();
        clearSession();
    }

    /** Leaving the waiting-for-teacher page. */
    public void resetStateAfterLeave() {
        // Same order as resetState2, leaving the middle channel instead of the waiting room's.
        if (agoraEngine != null) {
            agoraEngine.leaveMiddleChannel();
        }
        releaseEngines2();
        clearSession();
    }

    private void clearSession() {
        // the members and the local uid are the session's: the next lesson may be another account's
        ConferenceUserManager.getInstance().clearAll();
        // so are the room's app id and tokens: with them kept, the waiting room's restart signed in to RTM
        // again and joined a channel of no name
        appId = null;
        rtcToken = null;
        rtmToken = null;
        screenToken = null;
        rtmChannelKey = null;
        channel = null;
        tokenInfo = null;
        lessonGroupData = null;
        meetingBean = null;
        channelToken2 = null;
        // Help messages and the three hand lists are emptied; the lists are posted as fresh empty
        // ones, not cleared in place.
        helpMessages.clear();
        raiseHandsLiveData.postValue(new ArrayList<RaiseHandsPerson>());
        handupLiveData.postValue(new ArrayList<RaiseHandsPerson>());
        screenShareLiveData.postValue(new ArrayList<RaiseHandsPerson>());
        // A null violation ends any countdown observers show, as cancelCountDown does.
        violationLiveData.postValue(null);
        handupFlag = false;
        isCameraOn = false;
        isVideoEnabled = false;
        sharingScreen = false;
        memberCount = 0;
        markX = -1;
        markY = -1;
        screenShareScale = 1F;
    }

    public void getRtmMembers(ResultCallback<List<RtmChannelMember>> callback) {
        // Without an Agora engine, including the conference engine path, the callback gets
        // onFailure with no error info.
        if (agoraEngine == null) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;
        }
        agoraEngine.getGroupMembers(callback);
    }

    // ---- local media ----

    /**
     * Mutes or unmutes the microphone. Unmuting is refused (-1) for a plain member while the
     * teacher has muted all and does not allow unmuting oneself, unless force is set. True once done.
     */
    public boolean tryMuteLocalAudio(boolean mute, boolean force) {
        // Refused before any engine call: a plain member asking to unmute (mute false, force
        // false) while isMuteAll is 1 and isAllowUnmuteSelf is 0 gets false. Muting, force and
        // manager puids are never refused here.
        if (!mute && !force && !ConferenceUserManager.isManagerPuid(myPuid())
                && CourseOnlineConfig.isMuteAll == 1 && CourseOnlineConfig.isAllowUnmuteSelf == 0) {
            return false;
        }
        int result;
        if (sdkType == SDK_AGORA) {
            // A missing engine counts as result -1, so the call returns false.
            result = agoraEngine == null ? -1 : agoraEngine.muteLocalAudio(mute);
        } else {
            result = videoController == null ? -1 : videoController.setAudioMuted(mute);
        }
        if (result == 0) {
            // Listeners hear the local uid only when the engine returned 0.
            for (LessonOnlineListener listener : listeners) {
                listener.onUserMuteChanged(ConferenceUserManager.getInstance().localUid, true);
            }
        }
        return result == 0;
    }

    /** Opens or closes the camera; opening is refused the same way as tryMuteLocalAudio. */
    public boolean muteLocalVideo(boolean mute) {
        // The same rule as tryMuteLocalAudio, without a force flag: isCloseVideoAll 1 with
        // isAllowVideoSelf 0 refuses opening the camera for a plain member.
        if (!mute && !ConferenceUserManager.isManagerPuid(myPuid())
                && CourseOnlineConfig.isCloseVideoAll == 1 && CourseOnlineConfig.isAllowVideoSelf == 0) {
            return false;
        }
        int result;
        if (sdkType == SDK_AGORA) {
            result = agoraEngine == null ? -1 : agoraEngine.muteLocalVideo(mute);
        } else {
            result = videoController == null ? -1 : videoController.setVideoMuted(mute, null);
        }
        if (result == 0) {
            // The camera flags change only on success, so a refused or failed call leaves them and
            // the listeners untouched.
            isCameraOn = !mute;
            isVideoEnabled = !mute;
            for (LessonOnlineListener listener : listeners) {
                listener.onCameraStateChanged();
            }
        }
        return result == 0;
    }

    public void toggleVideo(Context context) {
        // When isCameraOn is true this asks to mute, so the camera closes; when it is false it
        // asks to open the camera.
        muteLocalVideo(isCameraOn);
    }

    /** Screen-share sessions: the shared screen's sound is muted or played. */
    public void setMuted(boolean muted) {
        this.muted = muted;
        // Only the Agora engine is told; the flag is stored either way.
        if (agoraEngine != null) {
            agoraEngine.muteAllRemoteAudio(muted);
        }
    }

    public void toggleScreenShare() {
        // Screen sharing goes through the Agora engine only; without it the call does nothing.
        if (agoraEngine == null) {
            return;
        }
        if (sharingScreen) {
            agoraEngine.stopScreenCapture();
            sharingScreen = false;
            for (LessonOnlineListener listener : listeners) {
                listener.onShareStopped();
            }
        } else {
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            // Capture is started with the Activity in front; with none, nothing changes and
            // sharingScreen stays false.
            if (activity == null) {
                return;
            }
            // sharingScreen is set right after the start call, not on a callback from the engine.
            agoraEngine.startScreenCapture(appId, screenToken, channel, ConferenceUserManager.getInstance().localUid, activity);
            sharingScreen = true;
            for (LessonOnlineListener listener : listeners) {
                listener.onScreenShareStarted();
            }
        }
    }

    // ---- remote media ----

    public void muteRemoteAudio(int uid) {
        setUserMute(uid, true);
    }

    public void unmuteRemoteAudio(int uid) {
        setUserMute(uid, false);
    }

    public void setUserMute(int uid, boolean mute) {
        // Agora wins whenever it exists; the conference engine is used only when agoraEngine is
        // null.
        if (agoraEngine != null) {
            agoraEngine.muteRemoteAudio(uid, mute);
        } else if (videoController != null) {
            videoController.setRemoteAudioMuted(uid, mute);
        }
    }

    public void openRemoteVideo(int uid) {
        if (agoraEngine != null) {
            agoraEngine.muteRemoteVideo(uid, false);
        } else if (videoController != null) {
            // The conference engine takes the uid as a string.
            videoController.setRemoteVideoClosed("" + uid, false);
        }
    }

    public void closeRemoteVideo(int uid) {
        if (agoraEngine != null) {
            agoraEngine.muteRemoteVideo(uid, true);
        } else if (videoController != null) {
            videoController.setRemoteVideoClosed("" + uid, true);
        }
    }

    /** Stops showing another member's screen share (its uid is the member uid plus uidOffset). */
    public void stopRemoteScreenShare(int shareUid) {
        if (agoraEngine != null) {
            // The share is muted on Agora, and the user manager drops it when it matches shareUid.
            agoraEngine.muteRemoteVideo(shareUid, true);
        }
        ConferenceUserManager.getInstance().clearScreenShareIfUid(shareUid);
    }

    // ---- messages ----

    public void broadcastMessage(String message) {
        if (agoraEngine != null) {
            agoraEngine.sendToMainChannel(message);
        } else if (videoController != null) {
            videoController.sendGroupMessage(message);
        }
    }

    public void sendMessageToUser(int uid, String message) {
        if (agoraEngine != null) {
            agoraEngine.sendToPeer(uid, message);
        } else if (videoController != null) {
            videoController.sendTextMessage("" + uid, message);
        }
    }

    /** Sends to the channel the user is in: the group channel while in a group. */
    public void sendMessage(String message, ResultCallback callback) {
        // Without Agora the message is broadcast and the callback is not invoked.
        if (agoraEngine == null) {
            broadcastMessage(message);
            return;
        }
        // A group token means the user is in a group, so the group channel gets the message.
        if (tokenInfo != null) {
            agoraEngine.sendToGroupChannel(message, callback);
        } else {
            agoraEngine.sendToMainChannel(message, callback);
        }
    }

    private void sendOperation(String key, JSONObject body, int toUid) {
        try {
            // The body is nested under the key, e.g. key moveClass gives {"moveClass":{...}}; a
            // toUid above 0 sends it to that peer, otherwise it goes to everyone.
            JSONObject root = new JSONObject();
            root.put(key, body);
            if (toUid > 0) {
                sendMessageToUser(toUid, root.toString());
            } else {
                broadcastMessage(root.toString());
            }
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, "sendOperation " + e.getMessage());
        }
    }

    /** Makes a student an assistant or back: {"userRole":{"role":MeetRole value}} to that member. */
    public void setAssistantRole(String uid, boolean assistant) {
        // A uid that does not turn into a positive number (the fallback is -1) sends nothing.
        int to = NumberUtils.toInt(uid, -1);
        if (to <= 0) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("role", assistant ? MeetRole.ASSISTANT.value : MeetRole.STUDENT.value);
            sendOperation("userRole", body, to);
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, "setAssistantRole " + e.getMessage());
        }
    }

    public void sendMoveToWaitRoom(int uid) {
        try {
            JSONObject body = new JSONObject();
            // A uid of 0 or less makes sendOperation broadcast the move to everyone.
            body.put("uuid", getMeetingUuid());
            sendOperation("moveToWaitRoom", body, uid);
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, "sendMoveToWaitRoom " + e.getMessage());
        }
    }

    /** 1 lets everyone waiting in, 0 sends them back to wait. */
    public void sendWaitRoomAction(int action) {
        // The waiting room is reached only through Agora; without it nothing is sent.
        if (agoraEngine == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            // The result is {"waitRoom":{"op":action}}, sent on the waiting room channel.
            body.put("op", action);
            JSONObject root = new JSONObject();
            root.put("waitRoom", body);
            agoraEngine.sendToWaitRoom(root.toString());
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, "sendWaitRoomAction " + e.getMessage());
        }
    }

    /** Moves a member into (1) or out of (0) the class. */
    public void moveMember(int uid, String name, int forClass) {
        try {
            JSONObject body = new JSONObject();
            // The uid is sent in the puid field, as a string.
            body.put("puid", "" + uid);
            body.put("name", name);
            body.put("op", forClass);
            sendOperation("moveClass", body, uid);
        } catch (JSONException e) {
            LogFacade.createWriter().e(TAG, "moveMember " + e.getMessage());
        }
    }

    /** The teacher has come: the waiting pages go on into the lesson. */
    public void notifyTeacherCome() {
        for (LessonOnlineListener listener : listeners) {
            listener.onCallAccepted();
        }
    }

    /** Asks the host to confirm, then removes the member from the class on the server. */
    public void showKickDialog(final int uid) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        // The dialog needs the Activity in front; with none, the member is not removed.
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.course_online_remove_class)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the server removal is sent without waiting for its answer;
                        // then the kick is broadcast and the member is dropped locally.
                        MeetingApiHelper.removeClazzMember(getMeetingUuid(), "" + uid, getClassId(), 0, null);
                        broadcastMessage(ConferenceEngineWrapper.getInstance(context).buildKickJson("" + uid));
                        ConferenceUserManager.getInstance().removeByPuid("" + uid);
                    }
                })
                .show();
    }

    // ---- meeting settings ----

    public void loadMeetingSetting(final boolean notify) {
        String uuid = getMeetingUuid();
        // Without a meeting uuid nothing is asked.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        MeetingApiHelper.fetchMeetingSetting(myPuid(), uuid, new Observer<Resource2<TData<MeetExtend>>>() {
            @Override
            public void onChanged(Resource2<TData<MeetExtend>> resource) {
                // A failed or empty answer leaves the current settings in place.
                if (resource == null || resource.data == null || resource.data.getData() == null) {
                    return;
                }
                MeetExtend e = resource.data.getData();
                // The static config is overwritten field by field, so every check that reads
                // CourseOnlineConfig follows the server afterwards.
                CourseOnlineConfig.isAllowToLeave = e.isAllowToLeave;
                CourseOnlineConfig.isAllowUnmuteSelf = e.isAllowUnmuteSelf;
                CourseOnlineConfig.isLockMeet = e.isLockMeet;
                CourseOnlineConfig.isMuteAll = e.isMuteAll;
                CourseOnlineConfig.isAllowExitChat = e.isAllowExitChat;
                CourseOnlineConfig.isCloseVideoAll = e.isCloseVideoAll;
                CourseOnlineConfig.isAllowVideoSelf = e.isAllowVideoSelf;
                CourseOnlineConfig.isCloseScreenAll = e.isCloseScreenAll;
                CourseOnlineConfig.waterMark = e.waterMark;
                CourseOnlineConfig.dynamicWaterMark = e.dynamicWaterMark;
                CourseOnlineConfig.onWaitRoom = e.onWaitRoom;
                CourseOnlineConfig.isAllowStudentHandsUpSpeak = e.isAllowStudentHandsUpSpeak;
                CourseOnlineConfig.isAllowStudentHandsUpVideo = e.isAllowStudentHandsUpVideo;
                CourseOnlineConfig.isAllowStudentHandsUpShare = e.isAllowStudentHandsUpShare;
                for (LessonOnlineListener listener : listeners) {
                    // Listeners hear onAllMuted only when the caller asked to notify and the
                    // server reports mute all as 1.
                    if (notify && CourseOnlineConfig.isMuteAll == 1) {
                        listener.onAllMuted();
                    }
                }
            }
        });
    }

    private void setMeetOption(final String type, final int value, final LoginAction done) {
        MeetingApiHelper.setMeetOption(myPuid(), getMeetingUuid(), type, value, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(Resource2<TData<String>> resource) {
                // Only a result of 1 reloads the settings with notification and broadcasts the
                // change, e.g. type isMuteAll and value 1 send
                // {"setMeet":{"type":"isMuteAll","value":1}}.
                if (resource != null && resource.data != null && resource.data.getResult() == 1) {
                    loadMeetingSetting(true);
                    broadcastMessage("{\"setMeet\":{\"type\":\"" + type + "\",\"value\":" + value + "}}");
                }
                // done runs whatever the answer, failure included.
                if (done != null) {
                    done.run();
                }
            }
        });
    }

    public void updateSelfUnmutePermission(boolean allow, LoginAction done) {
        // The local config changes before the request, so checks such as tryMuteLocalAudio use the
        // new value at once, whatever the answer.
        CourseOnlineConfig.isAllowUnmuteSelf = allow ? 1 : 0;
        setMeetOption("isAllowUnmuteSelf", allow ? 1 : 0, done);
    }

    public void setAllowVideoSelf(boolean allow, LoginAction done) {
        CourseOnlineConfig.isAllowVideoSelf = allow ? 1 : 0;
        setMeetOption("isAllowVideoSelf", allow ? 1 : 0, done);
    }

    public void updateStudentSpeakPermission(boolean allow, LoginAction done) {
        CourseOnlineConfig.isAllowStudentHandsUpSpeak = allow ? 1 : 0;
        setMeetOption("isAllowStudentHandsUpSpeak", allow ? 1 : 0, done);
    }

    public void setAllowHandsUpVideo(boolean allow, LoginAction done) {
        CourseOnlineConfig.isAllowStudentHandsUpVideo = allow ? 1 : 0;
        setMeetOption("isAllowStudentHandsUpVideo", allow ? 1 : 0, done);
    }

    /** Mutes all (allowUnmuteSelf tells whether members may unmute themselves). */
    public void setMuteAllVoice(boolean allowUnmuteSelf, boolean mute) {
        // Two separate requests go out, one for the self-unmute permission and one for mute all,
        // and listeners hear the change at once without waiting for either.
        CourseOnlineConfig.isMuteAll = mute ? 1 : 0;
        updateSelfUnmutePermission(allowUnmuteSelf, null);
        setMeetOption("isMuteAll", mute ? 1 : 0, null);
        for (LessonOnlineListener listener : listeners) {
            if (mute) {
                listener.onAllMuted();
            } else {
                listener.onAllUnmuted();
            }
        }
    }

    public void muteAllVideo(boolean allowVideoSelf, boolean close) {
        // Same pattern for video: the self-video permission and close-all go out as two requests.
        CourseOnlineConfig.isCloseVideoAll = close ? 1 : 0;
        setAllowVideoSelf(allowVideoSelf, null);
        setMeetOption("isCloseVideoAll", close ? 1 : 0, null);
    }

    public void showMuteAllVoiceDialog(Context context, View anchor, DialogInterface.OnDismissListener onDismiss) {
        showControlDialog(context, anchor, onDismiss);
    }

    public void showControlDialog(Context context, View anchor, DialogInterface.OnDismissListener onDismiss) {
        LessonOnlineControlDialog dialog = new LessonOnlineControlDialog(context);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    // ---- groups, help, hands ----

    public LiveData<LessonGroupData> getLessonGroupLiveData() {
        return lessonGroupLiveData;
    }

    public LessonGroup findGroupById(long groupId) {
        if (lessonGroupData == null || lessonGroupData.getGroups() == null) {
            return null;
        }
        // Searches the last loaded group data; null before any answer arrives or when no id
        // matches.
        for (LessonGroup group : lessonGroupData.getGroups()) {
            if (group.getGroupId() == groupId) {
                return group;
            }
        }
        return null;
    }

    public LessonGroup findGroupById(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        try {
            // The string is trimmed and parsed, so " 12 " finds group 12; an empty or non-numeric
            // id gives null.
            return findGroupById(Long.parseLong(groupId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public List<HelpMessage> getHelpMessages() {
        return helpMessages;
    }

    public MutableLiveData<List<RaiseHandsPerson>> getRaiseHandsLiveData() {
        return raiseHandsLiveData;
    }

    public MutableLiveData<List<RaiseHandsPerson>> getHandupLiveData() {
        return handupLiveData;
    }

    public MutableLiveData<List<RaiseHandsPerson>> getScreenShareLiveData() {
        return screenShareLiveData;
    }

    /** Members asking to speak. */
    public List<RaiseHandsPerson> getRaiseHands() {
        return listOf(raiseHandsLiveData);
    }

    /** Members asking to open their camera. */
    public List<RaiseHandsPerson> getVideoRaisedHands() {
        return listOf(handupLiveData);
    }

    /** Members asking to share their screen. */
    public List<RaiseHandsPerson> getScreenShareRaisedHands() {
        return listOf(screenShareLiveData);
    }

    private static List<RaiseHandsPerson> listOf(LiveData<List<RaiseHandsPerson>> data) {
        List<RaiseHandsPerson> list = data.getValue();
        // A copy is returned, so callers may change it without touching the LiveData value; no
        // value gives a new empty list.
        return list == null ? new ArrayList<RaiseHandsPerson>() : new ArrayList<>(list);
    }

    // ---- violation ----

    public LiveData<ViolationPerson> getViolationLiveData() {
        return violationLiveData;
    }

    public ViolationPerson getViolationPerson() {
        return violationLiveData.getValue();
    }

    public void cancelCountDown() {
        // Posting null ends the countdown for observers.
        violationLiveData.postValue(null);
    }

    /** A frame to check: the engine saves a snapshot of the uid into the cache under fileName. */
    public void notifyRecordFile(String meetUuid, int uid, String fileName) {
        if (agoraEngine != null && hasActiveChannel()) {
            // The local member is passed as uid 0 and others by their uid; the snapshot is taken
            // in the channel the user is in now and saved as cacheDir/fileName.
            agoraEngine.takeSnapshot(getChannelId2(), uid == ConferenceUserManager.getInstance().localUid ? 0 : uid,
                    context.getCacheDir().getAbsolutePath() + "/" + fileName);
        }
    }

    // ---- screen record files ----

    public DalneTiaScreenFile getDalneTiaScreenFile() {
        return screenFile;
    }

    public void setScreenFile(DalneTiaScreenFile file) {
        this.screenFile = file;
    }

    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public void setDalneTiaFile(DalneTiaFile1 file) {
        this.dalneTiaFile = file;
    }

    // ---- float views ----

    public void setMarkX(int x) {
        markX = x;
    }

    public void setMarkY(int y) {
        markY = y;
    }

    public int getFloatX() {
        return markX;
    }

    public int getFloatY() {
        return markY;
    }

    public void setScreenShareScale(float scale) {
        screenShareScale = scale;
    }

    public float getZoomScale() {
        return screenShareScale;
    }

    /** The video float window goes when the share float window comes (only one at a time). */
    public void removeVideoFloatView() {
        for (LessonOnlineListener listener : listeners) {
            // Float windows are told apart by type: FloatOnlineShareView listeners are kept open
            // here, and they are the only ones closeShareView closes.
            if (!(listener instanceof FloatOnlineShareView)) {
                listener.onFloatClosed();
            }
        }
    }

    public void closeShareView() {
        for (LessonOnlineListener listener : listeners) {
            if (listener instanceof FloatOnlineShareView) {
                listener.onFloatClosed();
            }
        }
    }

    public void dismissFloatViews() {
        for (LessonOnlineListener listener : listeners) {
            // Closes every float window, of either kind.
            listener.onFloatClosed();
        }
    }

    // ---- engine events ----

    private final MeetingEventHandler eventHandler = new MeetingEventHandler() {
        // Engine callbacks; each one is passed on to every listener, some after updating session
        // state.
        @Override
        public void onJoinChannelSuccess(String joined, int uid, int elapsed) {
            for (LessonOnlineListener listener : listeners) {
                listener.onChannelJoined(joined);
            }
            // CODE_7001 is posted only while a group token is set.
            if (tokenInfo != null) {
                handler.sendEmptyMessage(CODE_7001);
            }
        }

        @Override
        public void onSpeakersVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume, String ch) {
            for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                // uid 0 is the local user in these reports; maxVolume keeps the loudest local
                // volume seen so far.
                if (info.uid == 0 && info.volume > ConferenceUserManager.maxVolume) {
                    ConferenceUserManager.maxVolume = info.volume;
                }
            }
            for (LessonOnlineListener listener : listeners) {
                listener.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onActiveSpeaker(int uid) {
            for (LessonOnlineListener listener : listeners) {
                listener.onActiveSpeakerChanged();
            }
        }

        @Override
        public void onMemberCountUpdated(int count) {
            // Stored for getMemberCount before listeners hear the new count.
            memberCount = count;
            // the members changed: their roles are asked again (updateUserRole sets only the members present)
            handler.post(LessonOnlineManager.this::loadTeacherRoles);
            for (LessonOnlineListener listener : listeners) {
                listener.onMemberCountUpdated(count);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (LessonOnlineListener listener : listeners) {
                listener.onNetworkQualityChanged(uid);
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // 5: failed
            if (state == 5) {
                for (LessonOnlineListener listener : listeners) {
                    listener.onConnectionLost();
                }
            }
        }

        @Override
        public void onMuteAll() {
            for (LessonOnlineListener listener : listeners) {
                listener.onAllMuted();
            }
        }

        @Override
        public void onUnmuteAll() {
            for (LessonOnlineListener listener : listeners) {
                listener.onAllUnmuted();
            }
        }

        @Override
        public void onHandRaised() {
            hasNewRaiseHand = true;
            for (LessonOnlineListener listener : listeners) {
                listener.onHandRaised();
            }
        }

        @Override
        public void onScreenShareStart() {
            for (LessonOnlineListener listener : listeners) {
                listener.onScreenShareStarted();
            }
        }

        @Override
        public void onMeetingEnd() {
            // Only listeners are told; the session itself is not cleared here, that is
            // leaveChannel's job.
            for (LessonOnlineListener listener : listeners) {
                listener.onMeetingClosed();
            }
        }

        @Override
        public void onRecordStart() {
            // Only isRecording follows these two events.
            isRecording = true;
        }

        @Override
        public void onRecordStop() {
            isRecording = false;
        }

        @Override
        public void onTokenRefreshed(TokenInfo info) {
            // A new token moves getChannelId2 and sendMessage over to its group channel.
            tokenInfo = info;
        }

        @Override
        public void onCloudFileSelected(DalneTiaFile1 file) {
            dalneTiaFile = file;
        }

    };

    /** Sorts members who are speaking (their uid is in speakingUids) before the others. */
    public static class SpeakerComparator implements Comparator<UserStatusData> {
        private final List<String> speakingUids;

        public SpeakerComparator(List<String> speakingUids) {
            this.speakingUids = speakingUids;
        }

        @Override
        public int compare(UserStatusData a, UserStatusData b) {
            // Uids are compared as strings: a uid of 42 counts as speaking when the list holds
            // "42"; a null list makes every pair equal.
            boolean sa = speakingUids != null && speakingUids.contains("" + a.getUid());
            boolean sb = speakingUids != null && speakingUids.contains("" + b.getUid());
            // Members of the same kind compare equal, so a stable sort keeps their order: speaking
            // B and C with silent A sort as B, C, A when B came before C.
            if (sa == sb) {
                return 0;
            }
            return sa ? -1 : 1;
        }
    }

    /** Listener of an RTM channel the lesson joins beside its own (e.g. the live channel). */
    public interface RtmListener extends RtmChannelListener {
    }

    /** Session events; each screen overrides the ones it shows. */
    public interface LessonOnlineListener {
        default void onChannelJoined() {}
        default void onChannelJoined(String channel) {}
        default void onGroupJoined(int role, TokenInfo tokenInfo, LessonGroupData lessonGroupData) {}
        default void onGroupJoined2() {}
        default void onCourseEnd() {}
        default void onClassEnded() {}
        default void onMeetingClosed() {}
        default void onCameraStateChanged() {}
        default void onCameraChanged() {}
        default void onCameraSwitched() {}
        default void onCameraSwitched2() {}
        default void onCameraClosed() {}
        default void onCameraOn() {}
        default void onFloatClosed() {}
        default void onScreenShareStarted() {}
        default void onShareStopped() {}
        default void onAudioStopped() {}
        default void onAudioMuted() {}
        default void onAudioResumed() {}
        default void onPlayEnded() {}
        /**
         * tryMuteLocalAudio fires this with the local uid and self set to true.
         */
        default void onUserMuteChanged(int uid, boolean self) {}
        default void onCallAccepted() {}
        default void onConnectionLost() {}
        default void onMemberCountUpdated(int count) {}
        default void onMessageReceived(String id) {}
        default void onMessageReceived2(String id) {}
        default void onMessageReceived3(String id) {}
        default void onMessageRecalled(String id) {}
        default void onRoleChanged(int role) {}
        default void onBackgroundChanged() {}
        default void onForegroundChanged() {}
        default void onHandsCleared() {}
        default void onHandRaised() {}
        default void onAllMuted() {}
        default void onAllMuted2() {}
        default void onAllUnmuted() {}
        default void onActiveSpeakerChanged() {}
        default void onNetworkQualityChanged(int uid) {}
        default void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {}
    }
}
