/*
 * Shows one conference participant's video or screen share in a system overlay window with close,
 * enter, mic and hand-up controls, and lets the user drag it and pinch-resize it. attachView
 * builds the window through initFloatView, which wires the ZoomView gesture callbacks and calls
 * bindEvents to register observers, the lesson listener and the first handler messages. A
 * main-looper MessageHandler drives three loops: a two-second heartbeat that drops stale volume
 * entries and re-sorts, a one-second list refresh gated by pendingCount, and a three-second hide
 * of the controls. After each refresh, initView picks which user to show and setUserStatusDatas
 * swaps the content view and resizes the window to that user's orientation. detachView cancels the
 * loops and posts removeFloatView, which unregisters everything and saves the position and size
 * for the next window.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.CourseOnlineConfig;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.AgoraAudioVolumeInfo;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.elnoren.mobile.conferencesw.view.MainView;
import com.elnoren.mobile.conferencesw.view.MeetGridItemView;
import com.elnoren.mobile.conferencesw.view.ZoomView;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferenceys.MeetingUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.contacts.ContactPersonDao;
import app.event.LessonEndedEvent;
import app.event.MessageEvent;
import app.course.api.FloatWindowManager;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class FloatOnlineShareView extends LinearLayout implements LessonOnlineManager.LessonOnlineListener
        , View.OnClickListener {
    public final static String TAG = "FloatOnlineShareView";
    /**
     * Message code for the heartbeat. handleMessage re-sends it every 2000 ms for as long as it is
     * not removed.
     */
    private static int HEARTBEAT_WHAT = 1000;
    public static final int MSG_UPDATE_LIST = 1008;
    public static final int MSG_HIDE_CONTROLS = 4004;

    private ImageView closeView;
    private ImageView enterView;
    private ImageView micView;
    private ImageView handupView;
    private RelativeLayout controlLayout;
    private RelativeLayout videoContainer;
    private View contentView;
    private View rootView;
    private CustomDialog leaveDialog;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams windowParams;
    /**
     * Stays -1 until initFloatView loads a saved position or computes a default one; attachView
     * copies it into windowParams.
     */
    private int windowX = -1;
    private int windowY = -1;
    private UserStatusData currentStatus;

    /**
     * String uids of users whose volume entries are less than 2000 ms old. It is refilled in place
     * by pruneVolumeUids, so the list object handed to SpeakerComparator in sortStatusList is the
     * one that gets updated.
     */
    private List<String> volumeUids = Collections.synchronizedList(new ArrayList<String>());
    private Comparator<UserStatusData> userComparator;
    /**
     * Sorted copy of the member list that initView picks from. It is rebuilt only by
     * updateOnlineList and re-sorted on every heartbeat.
     */
    private List<UserStatusData> statusList = Collections.synchronizedList(new ArrayList<UserStatusData>());
    /**
     * Raw member list. onMemberListChanged fills it from the LiveData value, but updateOnlineList
     * later rebuilds it from getUserStatusList.
     */
    private List<UserStatusData> onlineList = Collections.synchronizedList(new ArrayList<UserStatusData>());
    /**
     * Coalesces list changes. -1 means no refresh is pending. onMemberListChanged sets it to 1 and
     * sends one immediate MSG_UPDATE_LIST, and later changes only increment it. The handler
     * refreshes when it is positive and sets it to 0, and a successful updateOnlineList puts it
     * back to -1. Example: three changes before the message runs leave it at 3, and a single
     * refresh follows.
     */
    private long pendingCount = -1;
    /**
     * Holds the exact local status object whose LiveData got statusObserver, so removeFloatView
     * unregisters from that same LiveData even if the local status changes later.
     */
    private UserStatusData observedStatus;

    public FloatOnlineShareView(Context context) {
        super(context);
        // rootView, not this LinearLayout, is what attachView adds to the WindowManager. Every
        // child view is found inside it.
        rootView = LayoutInflater.from(context).inflate(R.layout.float_view_online_share, null);
    }

    /**
     * Every observer here was added with observeForever, so it stays registered until this removes
     * it. The position and size are saved to LessonOnlineManager before the window goes away.
     */
    private void removeFloatView() {
        if (screenLiveData != null) {
            screenLiveData.removeObserver(screenObserver);
        }
        if (observedStatus != null) {
            observedStatus.getLiveDataStatus().removeObserver(statusObserver);
        }
        ConferenceUserManager.getInstance().getUserStatusLiveData().removeObserver(listObserver);
        // windowParams is null only if initFloatView never ran. In that case -1 is stored for both
        // coordinates.
        if (windowParams != null) {
            LessonOnlineManager.getInstance(getContext()).setMarkX(windowParams.x);
            LessonOnlineManager.getInstance(getContext()).setMarkY(windowParams.y);
        } else {
            LessonOnlineManager.getInstance(getContext()).setMarkX(-1);
            LessonOnlineManager.getInstance(getContext()).setMarkY(-1);
        }
        // Hands the possibly snapped size back to the manager. initFloatView reads shareViewSize
        // when the next window opens.
        LessonOnlineManager.getInstance(getContext()).shareViewSize = viewSize;
        // Any exception from removeViewImmediate, for example when the view is not in the window,
        // is logged rather than thrown.
        try {
            windowManager.removeViewImmediate(rootView);
        } catch (Exception e) {
            LogFacade.createWriter().t().e(TAG,"close",e);
        }
    }

    private final Observer<List<UserStatusData>> listObserver = list -> onMemberListChanged(list);

    /**
     * LiveData observer callback for the member list. It does not redraw itself; it only arranges
     * a MSG_UPDATE_LIST, as described for pendingCount.
     */
    private void onMemberListChanged(List<UserStatusData> list) {
        onlineList.clear();
        onlineList.addAll(list);
        // No refresh is scheduled while the local user status is still null.
        if (ConferenceUserManager.getInstance().getLocalUserStatus() == null) {
            return;
        }
        if (pendingCount == -1) {
            pendingCount = 1;
            handler.sendEmptyMessage(MSG_UPDATE_LIST);
        } else {
            pendingCount++;
        }
    }

    /**
     * Dismisses the leave dialog created by showLeaveDialog, if one was ever built.
     */
    public void dismissLeaveDialog() {
        if (leaveDialog != null) {
            leaveDialog.dismiss();
        }
    }

    /**
     * Starts the meeting page from the current foreground activity when it is alive. Otherwise it
     * starts from the application in a new task, because there is no activity to launch from.
     */
    private void openConferencePage() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            MeetingUtils.startFromPop(activity);
        } else {
            MeetingUtils.startFromPopInNewTask(AppLifecycleManager.getInstance().getApplication());
        }
    }

    /**
     * Called when the shown user changes and whenever that user's screen LiveData emits. It does
     * nothing unless rootView is in a window. A user with status 1 who is not a screen-share uid
     * is always laid out portrait. Everyone else follows their reported width and height.
     */
    private void setScreenOrientation(UserStatusData userStatusData) {
        if (!isAttachedToWindow() || userStatusData == null) {
            LogFacade.createWriter().e(TAG, isAttachedToWindow() + " width setViewSize onChanged height = ");
            return;
        }
        LogFacade.createWriter().i(TAG, userStatusData.getUid() + " = setViewSize onChanged = " + userStatusData.getWidth() + " = " + userStatusData.getHeight());
        if (userStatusData.containStatus(1) && !ConferenceUserManager.isScreenShareUid(userStatusData.getUid())) {
            updateLayoutSize(userStatusData, FloatOnlineShareView.OrientationType.ORIENTATION_PORTRAIT);
        } else {
            updateLayoutSize(userStatusData, FloatOnlineShareView.OrientationType.AUTO);
        }
    }

    /**
     * AUTO picks landscape only when width is strictly greater than height, so a square or 0x0
     * report gives portrait. The result is applied to rootView, to the overlay window and to
     * zoomView together.
     */
    private void updateLayoutSize(UserStatusData userStatusData, FloatOnlineShareView.OrientationType defaultTpye) {
        if (userStatusData == null || rootView == null) {
            LogFacade.createWriter().t().e(TAG, " checkVideoLayoutParams = nulll");
            return;
        }
        // getViewLayoutParams changes this same object in place, which is why its return value is
        // not used below.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (defaultTpye == FloatOnlineShareView.OrientationType.ORIENTATION_LANDSCAPE) {
            getViewLayoutParams(rootView, true);
        } else if (defaultTpye == FloatOnlineShareView.OrientationType.ORIENTATION_PORTRAIT) {
            getViewLayoutParams(rootView, false);
        } else {
            if (userStatusData.getWidth() > userStatusData.getHeight()) {
                getViewLayoutParams(rootView, true);
            } else {
                getViewLayoutParams(rootView, false);
            }
        }
        rootView.setLayoutParams(layoutParams);
        // Before attachView runs, only rootView's params change and the window is left alone.
        if (windowParams != null) {
            windowParams.width = layoutParams.width;
            windowParams.height = layoutParams.height;
            LogFacade.createWriter().i(TAG, layoutParams.width + " width setViewSize onChanged height = " + layoutParams.height);
            windowManager.updateViewLayout(rootView, windowParams);
            applyWindowSize(zoomView);
        }
    }

    /**
     * Converts viewSize from dp to pixels, putting the longer side on the axis of the requested
     * orientation. Example: 90x160 dp at density 3 gives 480x270 px for landscape and 270x480 px
     * for portrait.
     */
    private ViewGroup.LayoutParams getViewLayoutParams(@NonNull View view, boolean isLandscapeOrientation) {
        LogFacade.createWriter().t().i(TAG, " getViewLayoutParams = " + isLandscapeOrientation);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (isLandscapeOrientation) {
            layoutParams.width = dpToPx(Math.max(viewSize.height, viewSize.width));
            layoutParams.height = dpToPx(Math.min(viewSize.height, viewSize.width));
        } else {
            layoutParams.width = dpToPx(Math.min(viewSize.height, viewSize.width));
            layoutParams.height = dpToPx(Math.max(viewSize.height, viewSize.width));
        }
        // Lets the ZoomView reset its unscaled size to the new orientation. The onScaleChanged and
        // onPointerUp scale maths use that size.
        zoomView.adjustOriginalSize(isLandscapeOrientation);
        return layoutParams;
    }

    /**
     * Screen LiveData of the user currently shown. setViewSize moves screenObserver to the new
     * user's LiveData whenever the shown user changes.
     */
    private LiveData<UserStatusData> screenLiveData;
    private final Observer<UserStatusData> screenObserver = new Observer<UserStatusData>() {
        @Override
        public void onChanged(UserStatusData userStatusData) {
            setScreenOrientation(userStatusData);
        }
    };

    /**
     * Redraws the mic icon whenever the local user's status LiveData emits a non-null value.
     */
    private final Observer<UserStatusData> statusObserver = new Observer<UserStatusData>() {
        @Override
        public void onChanged(UserStatusData userStatusData) {
            if (userStatusData != null) {
                updateMicIcon();
            }
        }
    };

    /**
     * Called once, at the end of initFloatView.
     */
    private void bindEvents() {
        // Asks the manager to remove its video float view before this one wires up its listeners.
        LessonOnlineManager.getInstance(getContext()).removeVideoFloatView();
        closeView.setOnClickListener(this);
        rootView.setOnClickListener(this);
        // Forwards every touch on rootView to this view's onTouchEvent.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                // Returning false leaves the event unconsumed, so rootView's click listener still
                // fires.
                return false;
            }
        });
        enterView.setOnClickListener(this);
        micView.setOnClickListener(this);
        handupView.setOnClickListener(this);
        LessonOnlineManager.getInstance(getContext()).addListener(this);
        handler.sendEmptyMessage(HEARTBEAT_WHAT);
        // Both observers are added with observeForever, so they work without a lifecycle owner and
        // need the matching removals in removeFloatView.
        ConferenceUserManager.getInstance().getUserStatusLiveData().observeForever(listObserver);
        observedStatus = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (observedStatus != null) {
            observedStatus.getLiveDataStatus().observeForever(statusObserver);
        }
        // Runs the mic and hand-up visibility decision once so the first frame shows the right
        // control.
        onCourseEnd();
        // Controls start visible and hide three seconds after the window opens.
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000);
    }

    /**
     * The order matters. setViewSize and the check below compare against currentStatus, so
     * currentStatus is updated only at the end. Passing the same user again only refreshes the
     * content view.
     */
    private void setUserStatusDatas(UserStatusData userStatusData) {
        setViewSize(userStatusData);
        setStatusData(userStatusData);
        if (userStatusData != currentStatus) {
            setScreenOrientation(userStatusData);
        }
        currentStatus = userStatusData;
    }

    /**
     * Skips the work when the user is unchanged. Otherwise it always drops the old screen observer
     * first, so at most one screen LiveData is observed. A null user leaves nothing observed.
     */
    private void setViewSize(UserStatusData userStatusData) {
        if (userStatusData == currentStatus) {
            return;
        }
        if (screenLiveData != null) {
            screenLiveData.removeObserver(screenObserver);
        }
        if (userStatusData == null) {
            return;
        }
        LogFacade.createWriter().i(TAG, "setViewSize userStatusData = " + userStatusData.getUid());
        LiveData<UserStatusData> data = userStatusData.getScreenLiveDataStatus();
        if (data != null) {
            screenLiveData = data;
            screenLiveData.observeForever(screenObserver);
        }
    }

    /**
     * Created with the main looper, so every message and posted runnable, including the volume
     * handling, runs on the UI thread.
     */
    private MessageHandler handler = new MessageHandler(this, Looper.getMainLooper());

    /**
     * OK action of the leave dialog: closes the dialog, then leaves the channel with end status 0.
     */
    private void confirmLeave(DialogInterface dialog, int which) {
        dialog.dismiss();
        leaveClassChat(0);
    }

    public void onOpenClick() {
        openConferencePage();
    }

    /**
     * status is read before updateMicIcon, so the toggle flips the state the user saw. When
     * updateMicIcon returns false, the user cannot unmute here, so the meeting page is opened
     * instead.
     */
    public void onMicClick() {
        UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (data != null) {
            boolean status = data.containStatus(2);
            // updateMicIcon also redraws the icon. After the mute call, statusObserver redraws it
            // again when the status LiveData changes.
            if (updateMicIcon()) {
                LessonOnlineManager.getInstance(getContext()).tryMuteLocalAudio(!status,false);
        } else {
                openConferencePage();
                // Posted 200 ms after the page is launched, as a sticky event so a subscriber that
                // registers later still receives it.
                handler.postDelayed(()-> postOpenEvent(), 200);
            }
        }
    }

    /**
     * Opens the meeting page and posts a sticky MessageEvent(1002) for it to pick up.
     */
    public void onHandupClick() {
        LogFacade.createWriter().t().i(TAG,"onHandupClick...");
        openConferencePage();
        EventBus.getDefault().postSticky(new MessageEvent(1002));
    }

    /**
     * Opens the meeting page and asks the manager to close this share view.
     */
    private void onEnterClick() {
        openConferencePage();
        LessonOnlineManager.getInstance(getContext()).closeShareView();
    }

    /**
     * Controls count as hidden when controlLayout is INVISIBLE or GONE, so a tap shows them.
     */
    private void toggleControls() {
        if (controlLayout != null) {
            setControlsVisibility(controlLayout.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Hiding makes the mic and hand-up views invisible as well. Showing re-runs onCourseEnd
     * instead, because only one of those two should come back, and that choice depends on the
     * lesson settings.
     */
    private void setControlsVisibility(boolean isVisible) {
        if (isVisible) {
            onCourseEnd();
            // The hide message is removed before it is re-sent, so each show restarts the
            // three-second timer instead of keeping an earlier deadline.
            handler.removeMessages(MSG_HIDE_CONTROLS);
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 3000);
        } else {
            ViewHelper.setVisible(handupView, isVisible);
            ViewHelper.setVisible(micView, isVisible);
        }
        ViewHelper.setVisible(controlLayout, isVisible);
    }

    /**
     * Rebuilds both lists from a snapshot of getUserStatusList, sorts them and redraws. It ignores
     * the list passed to onMemberListChanged.
     */
    private void updateOnlineList() {
        List<UserStatusData> list = new ArrayList<>();
        // The copy is a snapshot, so later changes to the manager's list don't affect this pass.
        List<UserStatusData> consistent = new ArrayList<>(ConferenceUserManager.getInstance().getUserStatusList());
        for (UserStatusData status : consistent) {
            list.add(status);
        }
        statusList.clear();
        onlineList.clear();
        onlineList.addAll(list);
        statusList.addAll(onlineList);
        // If every sort attempt fails, pendingCount stays at 0. The next onMemberListChanged then
        // raises it to 1, and the next one-second tick retries.
        if (!sortStatusList()) {
            return;
        }
        // Drops any queued list message and marks nothing as pending. handleMessage still queues a
        // new one after this returns.
        handler.removeMessages(MSG_UPDATE_LIST);
        pendingCount = -1;
        initView();
    }

    /**
     * True while puid has a volume entry younger than 2000 ms, as kept by pruneVolumeUids.
     */
    public boolean isSpeaking(String puid) {
        return volumeUids != null && volumeUids.contains(puid);
    }

    /**
     * Sorts statusList in place with a SpeakerComparator built once over volumeUids. It returns
     * false only when all five attempts throw. pruneVolumeUids ignores the result, while
     * updateOnlineList skips its redraw on false.
     */
    private boolean sortStatusList() {
        if (userComparator == null) {
            userComparator = new LessonOnlineManager.SpeakerComparator(volumeUids);
        }
        boolean isSorted = false;
        int attempts = 0;
        // The list may change while sorting, so retry a few times
        while (attempts++ < 5) {
            try {
                Collections.sort(statusList, userComparator);
                isSorted = true;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
        return isSorted;
    }

    /**
     * Posts to the main looper and chooses which of the mic and hand-up buttons to show. It also
     * runs from bindEvents and from setControlsVisibility.
     */
    @Override
    public void onCourseEnd() {
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // Hand-up is shown only when every condition holds: lessonMode 1, userRole not 1,
                // handupMode not 0, the account puid has no role, and local video is off.
                // Otherwise the mic button is shown.
                if (CourseOnlineConfig.lessonMode == 1 && CourseOnlineConfig.userRole !=1 && CourseOnlineConfig.handupMode!=0 && ConferenceUserManager.isNoRolePuid(AccountManager.getInstance().getAccount().getPuid())
                        && !LessonOnlineManager.getInstance(getContext()).isVideoEnabled) {
                    ViewHelper.setVisible(micView, false);
                    ViewHelper.setVisible(handupView, true);
                    onCameraStateChanged();
                } else {
                    ViewHelper.setVisible(micView, true);
                    ViewHelper.setVisible(handupView, false);
                    updateMicIcon();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    /**
     * Posted to the main looper. It picks the hand-down icon while the manager's handupFlag is set
     * and the hand-up icon otherwise.
     */
    @Override
    public void onCameraStateChanged() {
        handler.post(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (LessonOnlineManager.getInstance(getContext()).handupFlag) {
                    handupView.setImageResource(R.drawable.ic_conference_handdown);
                } else {
                    handupView.setImageResource(R.drawable.ic_conference_handup);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onChannelJoined(String s) {

    }

    @Override
    public void onGroupJoined(int role, TokenInfo tokenInfo, LessonGroupData lessonGroupData) {

    }

    @Override
    public void onChannelJoined() {

    }

    @Override
    public void onAudioStopped() {

    }

    @Override
    public void onUserMuteChanged(int uid, boolean other) {

    }

    @Override
    public void onCallAccepted() {

    }

    @Override
    public void onConnectionLost() {

    }

    @Override
    public void onCameraSwitched() {

    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraOn() {

    }

    @Override
    public void onCameraChanged() {

    }

    @Override
    public void onMemberCountUpdated(int count) {

    }

    @Override
    public void onMessageReceived(String s) {

    }

    @Override
    public void onMessageRecalled(String s) {

    }

    @Override
    public void onRoleChanged(int role) {

    }

    @Override
    public void onClassEnded() {

    }

    @Override
    public void onBackgroundChanged() {

    }

    @Override
    public void onForegroundChanged() {

    }

    @Override
    public void onHandsCleared() {

    }

    @Override
    public void onHandRaised() {

    }

    @Override
    public void onAllMuted() {

    }

    @Override
    public void onAllUnmuted() {

    }

    @Override
    public void onNetworkQualityChanged(int uid) {

    }

    @Override
    public void onAudioResumed() {

    }

    @Override
    public void onMeetingClosed() {

    }

    @Override
    public void onShareStopped() {

    }

    @Override
    public void onScreenShareStarted() {

    }

    @Override
    public void onFloatClosed() {

    }

    /**
     * Leaves the channel through the manager with the given end status, then posts
     * LessonEndedEvent on the default EventBus.
     */
    private void leaveClassChat(int endStatus) {
        LessonOnlineManager.getInstance(getContext()).leaveChannel(false,endStatus);
        EventBus.getDefault().post(new LessonEndedEvent());
    }

    /**
     * Static so it holds only the explicit owner reference. That reference lasts until the queued
     * messages are removed in detachView.
     */
    @NBSInstrumented
    private static class MessageHandler extends Handler {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        final FloatOnlineShareView owner;

        MessageHandler(FloatOnlineShareView self, Looper looper) {
            super(looper);
            this.owner = self;
        }

        @Override
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            // The heartbeat keeps re-sending itself even while rootView is detached; only the
            // pruning is skipped.
            if (msg.what == HEARTBEAT_WHAT) {
                if (owner.isAttachedToWindow()) {
                    owner.pruneVolumeUids();
                }
                sendEmptyMessageDelayed(HEARTBEAT_WHAT, 2000);
            } else if (msg.what == MSG_UPDATE_LIST && owner.pendingCount > 0) {
                owner.pendingCount = 0;
                LogFacade.createWriter().i(TAG,"-----handleMessage----");
                owner.updateOnlineList();
            } else if (msg.what == MSG_HIDE_CONTROLS) {
                owner.setControlsVisibility(false);
            }
            // Every handled message, of any type, queues another MSG_UPDATE_LIST one second later.
            // This keeps the list tick running once the heartbeat has started.
            sendEmptyMessageDelayed(MSG_UPDATE_LIST, 1000);
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    /**
     * Drops volume entries older than 2000 ms, rebuilds volumeUids from the rest, re-sorts and
     * redraws. Example: an entry updated 2500 ms ago is removed, while one updated 1500 ms ago
     * stays and its uid is kept as speaking.
     */
    private void pruneVolumeUids() {
        if (volumeInfos == null || volumeInfos.isEmpty()) {
            volumeUids.clear();
            return;
        }
        List<String> validVolumeUids = new ArrayList();
        for (int i = 0; i < volumeInfos.size(); i++) {
            AgoraAudioVolumeInfo info = volumeInfos.get(i);
            // The index is stepped back after each removal so that the entry shifted into slot i
            // is still checked.
            if (System.currentTimeMillis() - info.updateTime > 2000) {
                volumeInfos.remove(i);
                i--;
            } else {
                String uid = info.uid + "";
                ContactPersonInfo speaker = ContactPersonDao.getInstance(getContext()).getPersonByPuid(uid);
                if (speaker == null) {
                    speaker = new ContactPersonInfo();
                    speaker.setUid(uid);
                }
                validVolumeUids.add(uid);
            }
        }
        // Refilled in place so the list object handed to the comparator is the one that changes.
        volumeUids.clear();
        volumeUids.addAll(validVolumeUids);
        sortStatusList();
        initView();
    }

    /**
     * Window size in dp, not pixels. initFloatView uses the manager's shareViewSize object itself
     * when one exists, so snapping in onPointerUp changes that shared object.
     */
    public static class ViewSize {
        public int width;
        public int height;

        public ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * The shown user is chosen by priority: an active screen share first, then the exchange data,
     * then the second entry of the sorted list.
     */
    private void initView() {
        LogFacade.createWriter().t().i(TAG,"initView");
        UserStatusData exchangeData = ConferenceUserManager.getInstance().getExchangeData();
        UserStatusData shareData = ConferenceUserManager.getInstance().getScreenShareData();
        if (shareData != null) {
            setUserStatusDatas(shareData);
        } else if (exchangeData != null) {
            setUserStatusDatas(exchangeData);
        } else {
            UserStatusData statusData;
            // Example: a sorted list [A, B, C] shows B. A one-entry list shows its only user, and
            // an empty list falls back to the local user.
            if (statusList.size() >= 2) {
                statusData = statusList.get(1);
            } else if (statusList.size() > 0){
                statusData = statusList.get(0);
            } else {
                statusData = ConferenceUserManager.getInstance()
                        .getLocalUserStatus();
            }
            setUserStatusDatas(statusData);
        }
    }

    private ViewSize viewSize;

    /**
     * Prepares windowParams, size, position and the ZoomView gestures before attachView adds the
     * window. It finishes by calling bindEvents.
     */
    public void initFloatView() {
        windowParams = new WindowManager.LayoutParams();
        // With no saved size, the default is 90x160 dp, which is portrait.
        viewSize = LessonOnlineManager.getInstance(getContext()).shareViewSize;
        if (viewSize == null) {
            viewSize = new ViewSize(90, 160);
        }
        windowX = LessonOnlineManager.getInstance(getContext()).getFloatX();
        windowY = LessonOnlineManager.getInstance(getContext()).getFloatY();
        // A default position is computed only when both saved coordinates are negative. If just
        // one of them is negative, it is used as it is.
        if (windowX < 0 && windowY < 0) {
            windowX = FloatWindowManager.getInitialX(getContext(), viewSize.width + 15);
            windowY = FloatWindowManager.getDefaultY(getContext(), 140, true);
        }
        zoomView = (ZoomView)rootView.findViewById(R.id.zoom);
        // Copies whatever width and height windowParams holds at this moment. attachView sets the
        // pixel size only after this method returns.
        applyWindowSize(rootView);
        applyWindowSize(zoomView);
        closeView = (ImageView)rootView.findViewById(R.id.iv_close);
        micView = (ImageView)rootView.findViewById(R.id.iv_mic);
        controlLayout = (RelativeLayout)rootView.findViewById(R.id.rl_control);
        handupView = (ImageView)rootView.findViewById(R.id.iv_handup);
        enterView = (ImageView)rootView.findViewById(R.id.iv_enter);
        videoContainer = (RelativeLayout)rootView.findViewById(R.id.rl_video);
        updateZoomScale();
        // Starts the ZoomView's translation at the window position, so the drag callbacks below
        // report absolute window coordinates.
        zoomView.setTranslation(this.windowX, this.windowY);
        zoomView.setTranslationListener(new ZoomView.TranslationListener() {
            @Override
            public void onScaleChanged(float lastScale) {
                // During a pinch the window follows the ZoomView's unscaled size times the current
                // scale. The window is updated only while it is attached.
                windowParams.width = (int)(zoomView.getOriginalWidth() * lastScale);
                windowParams.height = (int)(zoomView.getOriginalHeight() * lastScale);
                LogFacade.createWriter().t().i(TAG,viewSize.width + " = scale = windowManagerParams.width = " + windowParams.width);
                if (FloatOnlineShareView.this.isAttachedToWindow()) {
                    windowManager.updateViewLayout(rootView, windowParams);
                }
            }

            @Override
            public void onPointerUp() {
                // When the pinch ends, the window is snapped to a preset size chosen by its
                // shorter side in dp, keeping its orientation.
                int width = (int)com.elnoren.android.util.DimensionUtils.pxToDp(getContext(), windowParams.width);
                int height = (int)com.elnoren.android.util.DimensionUtils.pxToDp(getContext(), windowParams.height);
                LogFacade.createWriter().d(TAG,width + " = scaleFinish = " + height);
                // A square window counts as landscape, since the test is strictly width < height.
                boolean isPortrait = width < height;
                int mWidth = width < height ? width : height;
                // Snap the window to one of the preset sizes
                if (mWidth < 105f) {
                    viewSize.width = isPortrait ? 90 : 160;
                    viewSize.height = isPortrait ? 160 : 90;
                } else if (mWidth >= 105f && mWidth < 135f){
                    viewSize.width = isPortrait ? 120 : 214;
                    viewSize.height = isPortrait ? 214 : 120;
                } else if (mWidth >= 135f && mWidth < 175f){
                    viewSize.width = isPortrait ? 150 : 266;
                    viewSize.height = isPortrait ? 266 : 150;
                } else if (mWidth >= 175f){
                    int dstWidth = 355;
                    int dstHeight = 200;
                    if (!isPortrait) {
                        // For a landscape window on a display narrower than 375 dp, the largest
                        // preset is shrunk to the display width minus 20 dp, keeping the 355:200
                        // ratio.
                        int displayWidth = ScreenUtil.getDefaultDisplay(windowManager).getWidth();
                        if (displayWidth < dpToPx(375)) {
                            dstWidth = (int)com.elnoren.android.util.DimensionUtils.pxToDp(getContext(), displayWidth) - 20;
                            // Example: a 360 dp display gives dstWidth 340 and dstHeight 340 / 355
                            // * 200 = 191.5, truncated to 191.
                            dstHeight = (int)(dstWidth * 1.0f / 355f * 200f);
                        }
                    }
                    viewSize.width = isPortrait ? dstHeight : dstWidth;
                    viewSize.height = isPortrait ? dstWidth : dstHeight;
                }
                // Converts the snapped dp size back to pixels and stores it in windowParams.
                windowParams.width = dpToPx(viewSize.width);
                windowParams.height = dpToPx(viewSize.height);
                LogFacade.createWriter().t().i(TAG,viewSize.width + " = scaleFinish = size = " + viewSize.height);
                if (FloatOnlineShareView.this.isAttachedToWindow()) {
                    windowManager.updateViewLayout(rootView, windowParams);
                    // The ZoomView scale is set to match the snapped width, so the next pinch
                    // starts from the snapped size.
                    zoomView.setScale((windowParams.width * 1.0f / zoomView.getOriginalWidth()) * 1.0f);
                }
            }

            @Override
            public void onTouchUp() {
                toggleControls();
            }

            @Override
            public void onTranslationChanged(float translationX, float translationY) {
                // Dragging moves the window by its x and y, which attachView's LEFT|TOP gravity
                // makes offsets from the screen's top-left corner.
                windowParams.x = (int)translationX;
                windowParams.y = (int)translationY;
                LogFacade.createWriter().d(TAG,windowParams.x + " = translation = " + windowParams.y);
                if (FloatOnlineShareView.this.isAttachedToWindow()) {
                    windowManager.updateViewLayout(rootView, windowParams);
                }
            }
        });

        bindEvents();
    }

    /**
     * Copies windowParams' current width and height onto v. If v has no layout params yet, new
     * WRAP_CONTENT ones are created first and then overwritten.
     */
    private void applyWindowSize(View v) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = this.windowParams.width;
        params.height = this.windowParams.height;
        v.setLayoutParams(params);
    }

    /**
     * Sets the pinch range so the window's shorter side can go from 90 dp to 200 dp. Example:
     * 90x160 gives a range of 1.0 to about 2.22, and 120x214 gives 0.75 to about 1.67.
     */
    private void updateZoomScale() {
        int minSize = viewSize.width;
        int maxSize = viewSize.height;
        // Only the shorter side is used. minSize and maxSize hold width and height, so each branch
        // picks whichever of them is smaller.
        if (viewSize.width > viewSize.height) {
            zoomView.setScaleRange(90 / (float)maxSize * 1.0f , 200 / (float)maxSize * 1.0f);
        } else {
            zoomView.setScaleRange(90 / (float)minSize * 1.0f , 200 / (float)minSize * 1.0f);
        }
    }

    private ZoomView zoomView;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stops ancestors from intercepting this gesture. An ACTION_UP passing through also
        // toggles the controls.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            toggleControls();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.iv_close) {
            // When the app is in the background there is no activity to host a dialog, so the view
            // closes at once. Otherwise the user is asked to confirm leaving.
            if (AppLifecycleManager.getInstance().isAppInBackground()) {
                LessonOnlineManager.getInstance(getContext()).closeShareView();
            } else {
                showLeaveDialog();
            }
        } else if ( id == R.id.rootView) {
            toggleControls();
        } else if (id == R.id.iv_enter) {
            onEnterClick();
        } else if (id == R.id.iv_mic) {
            onMicClick();
        } else if (id == R.id.iv_handup) {
            onHandupClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Sticky MessageEvent(1001) posted on the default EventBus; onMicClick sends it after opening
     * the meeting page.
     */
    public static void postOpenEvent() {
        EventBus.getDefault().postSticky(new MessageEvent(1001));
    }

    /**
     * A dialog needs an activity context, so nothing is shown when there is no current activity.
     */
    private void showLeaveDialog() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            leaveDialog = new CustomDialog(activity);
            leaveDialog.addMessage(getContext().getString(R.string.course_online_sure_to_leave));
            leaveDialog.setCancelable(true);
            leaveDialog.setCancelButtonById(R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
            leaveDialog.setOkButtonById(R.string.course_online_leave, (dialog, which) -> confirmLeave(dialog, which))
                    .show();
        }
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Uses the system display metrics, not this view's context, to convert dp to whole pixels,
     * truncating any fraction.
     */
    private static int dpToPx(float dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
        return px;
    }

    /**
     * Per-user volume entries with their last update time. handleVolumeInfos adds to them and
     * pruneVolumeUids expires them; both run on the main looper.
     */
    private List<AgoraAudioVolumeInfo> volumeInfos = Collections.synchronizedList(new ArrayList());

    /**
     * Hands the array to the main looper so that the volume list is changed on the same thread as
     * the heartbeat pruning.
     */
    @Override
    public void onAudioVolumeIndication(final IRtcEngineEventHandler.AudioVolumeInfo[] infos, int totalVolume) {
        handler.post(() -> handleVolumeInfos(infos));
    }

    /**
     * Records a timestamped volume entry for each speaking user, updating an existing entry in
     * place rather than adding a duplicate. Screen-share uids are skipped, as are volumes at or
     * below the manager's filter volume.
     */
    private void handleVolumeInfos(IRtcEngineEventHandler.AudioVolumeInfo[] infos) {
        if (ImageLoader2.isActivityDestroyed(getContext()) || !isAttachedToWindow() || infos == null || infos.length <= 0) {
            return;
        }
        for (int i = 0;i < infos.length;i++) {
            IRtcEngineEventHandler.AudioVolumeInfo volume = infos[i];
            if (!ConferenceUserManager.isScreenShareUid(volume.uid)) {
                String uid = "" + volume.uid;
                // A uid with a single decimal digit fails the length check. Example: uid 7 becomes
                // "7", which is skipped, while uid 12 passes.
                if (uid.length() > 1 && volume.volume > LessonOnlineManager.getInstance(getContext()).getFilterVolume() && !TextUtils.isEmpty(uid)) {
                    AgoraAudioVolumeInfo info = findVolumeInfo(volume.uid);
                    if (info != null) {
                        info.volume = volume.volume;
                        info.updateTime = System.currentTimeMillis();
                    } else {
                        info = new AgoraAudioVolumeInfo(volume.uid, volume.volume, System.currentTimeMillis());
                        volumeInfos.add(info);
                    }
                }
            }
        }
    }

    /**
     * Linear search by numeric uid. It returns the first match or null.
     */
    private AgoraAudioVolumeInfo findVolumeInfo(int uid) {
        for (AgoraAudioVolumeInfo info : volumeInfos) {
            if (info.uid == uid) {
                return info;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachView();
    }

    /**
     * Reports rootView's attachment, because rootView is what attachView adds to the
     * WindowManager. The handler, the zoom callbacks and the screen observer all rely on this
     * check.
     */
    @Override
    public boolean isAttachedToWindow() {
        if (rootView != null) {
            return rootView.isAttachedToWindow();
        } else {
            return super.isAttachedToWindow();
        }
    }

    /**
     * initFloatView must run first because it creates windowParams and viewSize, which are filled
     * in below.
     */
    public void attachView() {
        initFloatView();
        LogFacade.createWriter().i(TAG,"attachView...");
        // Uses the application context, so the overlay does not depend on an activity.
        windowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // From Android O onward, overlays must use TYPE_APPLICATION_OVERLAY. Older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // The window never takes focus, and touches outside it pass through to whatever is
        // underneath.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = windowX;
        windowParams.y = windowY;
        windowParams.width = (int) DimensionUtils.dpToPx(getContext(), viewSize.width);
        windowParams.height = (int) DimensionUtils.dpToPx(getContext(), viewSize.height);
        windowParams.format = PixelFormat.RGBA_8888;
        windowManager.addView(rootView, windowParams);
        LogFacade.createWriter().d(TAG, windowParams.width + " attachView.width = " + windowParams.height);
    }

    /**
     * Stops the handler loops and the lesson listener, then posts the window removal.
     */
    public void detachView() {
        LogFacade.createWriter().t().i(TAG,"close");
        // Cleared so that a later initView treats whichever user it picks as a change.
        currentStatus = null;
        handler.removeMessages(MSG_UPDATE_LIST);
        handler.removeMessages(HEARTBEAT_WHAT);
        handler.removeMessages(MSG_HIDE_CONTROLS);
        LessonOnlineManager.getInstance(getContext()).removeListener(this);
        // Removal is posted so that it runs after messages already queued on the handler; the
        // heartbeat, list and hide-controls messages are cancelled first.
        handler.post(() -> removeFloatView());
    }

    /**
     * Redraws the mic icon from the local status and returns whether a mic tap may toggle the mic
     * directly. It returns false only when status 2 is present and the no-role restriction
     * applies, and true in every other case, including a null local status.
     */
    public boolean updateMicIcon() {
        UserStatusData data = ConferenceUserManager.getInstance().getLocalUserStatus();
        if (data != null && !data.containStatus(2)) {
            micView.setImageResource(R.drawable.ic_float_view_audio_open_status);
            return true;
        }

        // The no-role restriction needs lessonMode 1, userRole not 1, handupMode 0, and a local
        // uid with no role.
        if (CourseOnlineConfig.lessonMode == 1 && CourseOnlineConfig.userRole!=1 && CourseOnlineConfig.handupMode == 0 &&  ConferenceUserManager.isNoRolePuid(String.valueOf(ConferenceUserManager.getInstance().localUid))) {
            micView.setImageResource(R.drawable.ic_float_view_audio_close_no_open_status);
            return false;
        }

        micView.setImageResource(R.drawable.ic_float_view_audio_close_status);
        return true;
    }

    /**
     * Reuses the current content view when it already has the right type. It switches between
     * MainView for screen-share uids and MeetGridItemView for everyone else, replacing the whole
     * container content.
     */
    public void setStatusData(UserStatusData statusData) {
        if (statusData == null) {
            return;
        }
        // Unmutes the shown user's video through the manager before binding it. muteUserVideo
        // skips users with status 1.
        muteUserVideo(statusData, false);
        if (ConferenceUserManager.isScreenShareUid(statusData.mUid)) {
            if (!(contentView instanceof MainView)) {
                MainView itemView = new MainView(this.getContext());
                contentView = itemView;
                itemView.setShowMinium(true);
                videoContainer.removeAllViews();
                videoContainer.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            ((MainView) contentView).setStatusData(statusData);
        } else {
            if (!(contentView instanceof MeetGridItemView)) {
                MeetGridItemView itemView = new MeetGridItemView(this.getContext());
                itemView.setShowMinium(true);
                contentView = itemView;
                videoContainer.removeAllViews();
                videoContainer.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            ((MeetGridItemView) contentView).setStatusData(statusData);
        }
    }

    /**
     * Does nothing for a null user or one with status 1. Otherwise it passes the mute flag for
     * that uid to the manager.
     */
    public void muteUserVideo(UserStatusData mStatusData,boolean mute){
        if (mStatusData == null || mStatusData.containStatus(1)) {
            return;
        }
        LogFacade.createWriter().t().i(TAG,"------muteVideo---------mute===" + mute + "----uid===" +mStatusData.mUid);
        LessonOnlineManager.getInstance(getContext()).setUserMute(mStatusData.mUid, mute);
    }

    /**
     * The mode passed to updateLayoutSize. The two orientation values force the window's longer
     * side onto one axis, and AUTO follows the user's reported width and height.
     */
    public enum OrientationType {
        ORIENTATION_LANDSCAPE,
        ORIENTATION_PORTRAIT,
        AUTO
    }
}
