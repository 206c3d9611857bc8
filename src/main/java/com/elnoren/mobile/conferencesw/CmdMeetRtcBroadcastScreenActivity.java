/*
 * Shows a remote screen broadcast in a full-screen viewer page by calling the Agora RTC engine
 * directly. onCreate reads the app id, token, channel and sharer uid from the intent, builds the
 * views, starts loading the sharer's name, then creates an engine and joins the channel with
 * remote audio and video auto-subscribed and no local camera or microphone published. When the
 * engine reports that a screen-share uid turned its video on, a texture view is bound to that uid
 * and put into the video container on the UI thread. The orientation button switches between
 * portrait and landscape and slides the app bar out or back with one shared animator. Back and
 * leave (when the page is not locked), an end-broadcast event from EventBus, and onDestroy all
 * release the engine through leaveRtcChannel.
 */
package com.elnoren.mobile.conferencesw;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserInfoLoadManager;
import com.gartetor.util.NumberUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import event.CmdUndBroadcastScreenEvent;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.video.VideoCanvas;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 屏幕观看者：java层直接使用agora rtc 的api。
 */
@NBSInstrumented
public class CmdMeetRtcBroadcastScreenActivity extends BaseActivity {
    /**
     * Also passed as the requester key to loadPersonByPuid in initData.
     */
    public static final String TAG = "CmdMeetRtcBroadcastScreenActivity";
    /**
     * Intent extra keys, read once in readIntentExtras.
     */
    public static final String LOCK = "lock";
    public static final String RTC_APPID = "rtc_appid";
    public static final String RTC_VIDEO_TOKEN = "rtc_video_token";
    public static final String CHANNEL = "channel";
    public static final String SHARE_UID = "shareUid";


    /**
     * Value of the LOCK extra that locks the page: swipe-back is disabled, back and leave are
     * hidden, and onBackPressed is ignored.
     */
    public static final String LOCK_FLAG = "1";
    public static final String UID = "uid";
    /**
     * Divisor in the app bar slide duration formula; see showAppBar and hideAppBar.
     */
    public static final int MOVE_VIEW_TIME = 300;


    /**
     * A new handler is made on each join and cleared in leaveRtcChannel; the field keeps that
     * exact instance so it can be removed from the engine.
     */
    public EngineEventHandler engineHandler;
    /**
     * Null until createRtcEngine succeeds and null again after leaveRtcChannel, whose null check
     * turns repeated release calls into no-ops.
     */
    public RtcEngineEx rtcEngine;


    public String lockExtra;
    public String appId;
    public String videoToken;
    public String channelName;

    /**
     * Defaults to 0 when the extra is missing; in this class it is used only to look up the
     * sharer's name and for logging, not to pick the rendered uid.
     */
    public int shareUid;

    public LinearLayout appBar;
    public ImageView backIcon;

    public TextView titleView;
    public TextView leaveView;

    public RelativeLayout videoContainer;
    public ImageView orientationIcon;
    public TextView shareNameView;

    /**
     * One animator shared by showAppBar and hideAppBar; each cancels it and replaces its update
     * listener before restarting.
     */
    public final ValueAnimator slideAnimator = new ValueAnimator();
    public String pendingText;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmd_meet_rtc_broadcast_screen);
        Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Must run before initView and initData, which read the lock flag, shareUid and the
        // channel fields it sets.
        readIntentExtras();
        initView();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    public final void readIntentExtras() {
        Intent intent = getIntent();
        // Without an intent every field keeps its default: strings null, shareUid 0, and the page
        // stays unlocked.
        if (intent == null) {
            return;
        }
        lockExtra = intent.getStringExtra(LOCK);
        appId = intent.getStringExtra(RTC_APPID);
        videoToken = intent.getStringExtra(RTC_VIDEO_TOKEN);
        channelName = intent.getStringExtra(CHANNEL);
        shareUid = intent.getIntExtra(SHARE_UID, 0);

        //锁定窗口
        if (TextUtils.equals(lockExtra, LOCK_FLAG)) {
            SwipeBackHelper.of(this).setSwipeBackEnabled(false);
        }
    }


    //设置页面方向
    public final void toggleOrientation() {
        // Only an explicit landscape request counts as landscape; unspecified or any other value
        // switches to landscape, so the first tap from the default orientation goes landscape and
        // hides the app bar.
        int screenOrientation = getRequestedOrientation();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setFullscreenMode(false);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setFullscreenMode(true);
        }
    }


    public final void initData() {
        // The name arrives asynchronously through LiveData bound to this activity's lifecycle; a
        // null person leaves the label unchanged.
        LiveData<ContactPersonInfo> contactPersonInfo = UserInfoLoadManager.getInstance(this).loadPersonByPuid(TAG, String.valueOf(shareUid));
        contactPersonInfo.observe(this, new Observer<ContactPersonInfo>() {
            @Override
            public void onChanged(ContactPersonInfo personInfo) {
                if (personInfo != null) {
                    String name = personInfo.getName();
                    String text = name + "正在屏幕广播";
                    ViewHelper.setTextString(shareNameView, text);
                }
            }
        });

        // Joining does not wait for the name lookup.
        joinBroadcastChannel(appId, videoToken, channelName);
    }


    public final void initView() {
        appBar = (LinearLayout) findViewById(R.id.appBarLayout);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_tile);
        leaveView = (TextView) findViewById(R.id.tv_leave);
        videoContainer = (RelativeLayout) findViewById(R.id.rl_video);
        orientationIcon = (ImageView) findViewById(R.id.iv_orientation);
        shareNameView = (TextView) findViewById(R.id.tv_share_name);

        // A locked page offers no way out, so both exit controls are removed.
        if (TextUtils.equals(lockExtra, LOCK_FLAG)) {
            backIcon.setVisibility(View.GONE);
            leaveView.setVisibility(View.GONE);
        }

        backIcon.setOnClickListener((view) -> {
            onBackIconClick(view);
        });

        leaveView.setOnClickListener((view) -> {
            onLeaveClick(view);
        });

        orientationIcon.setOnClickListener((view) -> {
            onOrientationClick(view);
        });

        // Registered here and unregistered in onDestroy, so onCmdUndBroadcastScreenEvent can close
        // the page while it exists.
        EventBus.getDefault().register(this);
    }

    //加入指定的频道
    public final void joinBroadcastChannel(final String appId, final String videoToken, final String channel) {
        // If engine creation fails, nothing is joined and the failure is only logged inside
        // createRtcEngine.
        engineHandler = new EngineEventHandler();
        boolean result = createRtcEngine(appId, engineHandler);
        if (result) {
            ChannelMediaOptions mediaOptions = new ChannelMediaOptions();
            // Viewer setup: remote streams are received automatically while nothing local is
            // published.
            mediaOptions.autoSubscribeVideo = true;
            mediaOptions.autoSubscribeAudio = true;
            mediaOptions.publishCameraTrack = false;
            mediaOptions.publishMicrophoneTrack = false;
            mediaOptions.enableAudioRecordingOrPlayout = false;
            mediaOptions.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
            mediaOptions.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
            LogFacade.getInstance().logger().i(TAG, shareUid + " = rtc_video_token = " + channel);
            // The local uid is the signed-in account's puid converted to int.
            int uid = NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid());
            rtcEngine.joinChannel(videoToken, channel, uid, mediaOptions);
        }
    }

    /**
     * Returns false instead of throwing when creation or the RtcEngineEx cast throws, leaving
     * rtcEngine as it was.
     */
    public boolean createRtcEngine(final String appId, IRtcEngineEventHandler eventHandler) {
        try {
            LogFacade.getInstance().logger().i(TAG, appId + " = createRtcEngine SdkVersion = " + RtcEngine.getSdkVersion());
            RtcEngineConfig config = new RtcEngineConfig();
            config.mContext = this;
            config.mAppId = appId;
            config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
            config.mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING);
            config.mEventHandler = eventHandler;
            rtcEngine = (RtcEngineEx) RtcEngine.create(config);
            return true;
        } catch (Exception e) {
            LogFacade.getInstance().logger().e(TAG, "createRtcEngine failed: " + e);
            return false;
        }
    }

    /**
     * These callbacks can arrive off the main thread, so the new view is handed to
     * attachVideoView, which posts to the UI thread.
     */
    public class EngineEventHandler extends IRtcEngineEventHandler {

        @Override
        public void onError(int err) {
            super.onError(err);
            LogFacade.getInstance().logger().i(TAG, "onError = " + err);
        }


        @Override
        public void onUserEnableLocalVideo(int uid, boolean enabled) {
            LogFacade.getInstance().logger().i(TAG, uid + "onUserEnableLocalVideo = " + enabled);

            // Only a screen-share uid turning video on is handled; a disable event leaves the
            // current view in place.
            if (ConferenceUserManager.isScreenShareUid(uid) && enabled) {
                RelativeLayout videoView = new RelativeLayout(CmdMeetRtcBroadcastScreenActivity.this);
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoView.setLayoutParams(param);

                // If the SDK cannot create a texture view, the event is dropped and nothing is
                // shown.
                TextureView surfaceTextureView = RtcEngine.CreateTextureView(CmdMeetRtcBroadcastScreenActivity.this);
                if (surfaceTextureView == null) {
                    return;
                }
                // FIT render mode keeps the whole shared screen visible inside the wrapper, which
                // is centred in the container.
                rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceTextureView, Constants.RENDER_MODE_FIT, uid));
                videoView.removeAllViews();
                videoView.addView(surfaceTextureView);

                // enabled is always true in this branch, so this call unmutes the stream.
                rtcEngine.muteRemoteVideoStream(uid, !enabled);
                attachVideoView(videoView);
            }
        }
    }


    public final void attachVideoView(RelativeLayout videoView) {
        if (videoView == null) {
            return;
        }
        LogFacade.getInstance().logger().i(TAG, "addVideoView 屏幕广播 = ");
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // A view can have only one parent, so any earlier parent is emptied first; the
                // container is then cleared so only the latest share is shown.
                if (videoView.getParent() instanceof ViewGroup) {
                    ViewGroup itemParentView = (ViewGroup) videoView.getParent();
                    itemParentView.removeAllViews();
                }
                videoContainer.removeAllViews();
                videoContainer.addView(videoView);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    private void onBackIconClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Both exit controls go through onBackPressed, so the lock check and the engine release
        // apply to them as well.
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }


    private void onLeaveClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onOrientationClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        toggleOrientation();
        NBSActionInstrumentation.onClickEventExit();
    }


    public final void showStatusBar() {
        // The insets controller is looked up on each call from the window and its decor view.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.show(WindowInsetsCompat.Type.statusBars());
    }

    public final void hideStatusBar() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.hide(WindowInsetsCompat.Type.statusBars());
    }

    public final void setFullscreenMode(boolean full) {
        // A toggle during a slide still changes the orientation but leaves the app bar wherever
        // the running slide takes it.
        if (slideAnimator.isRunning()) {
            return;
        }
        if (full) {
            hideAppBar();
        } else {
            showAppBar();
        }
    }

    public final void showAppBar() {
        showStatusBar();
        // An already visible bar that is not sliding needs nothing; a running hide is cancelled
        // and reversed from its current offset.
        if (appBar.getVisibility() == View.VISIBLE && !slideAnimator.isRunning()) {
            return;
        }
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        appBar.setVisibility(View.VISIBLE);
        float distance = Math.abs(appBar.getTranslationY());
        // Duration scales with distance: a 150 px bar fully hidden (translationY -150) gives
        // 150/300*150 = 75 ms, and one halfway hidden gives 37 ms.
        long duration = (long) ((appBar.getHeight() / (float) MOVE_VIEW_TIME) * distance);
        slideAnimator.removeAllUpdateListeners();
        slideAnimator.setFloatValues(distance, 0);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The animated value counts pixels above the resting position, so it is negated to
                // get translationY.
                appBar.setTranslationY(-value);
                if (value == 0) {
                    showStatusBar();
                }
            }
        });
        slideAnimator.start();
    }

    public final void hideAppBar() {
        if (appBar.getVisibility() != View.VISIBLE && !slideAnimator.isRunning()) {
            return;
        }
        if (slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
        // Distance still to slide up: for a 150 px bar at translationY -50 this is 100, ending at
        // -150 where the bar sits entirely above its top edge.
        float distance = Math.abs(appBar.getHeight() + appBar.getTranslationY());
        long duration = (long) ((appBar.getHeight() / (float) MOVE_VIEW_TIME) * distance);
        slideAnimator.removeAllUpdateListeners();
        slideAnimator.setFloatValues(0, distance);
        slideAnimator.setDuration(duration);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                appBar.setTranslationY(-value);
                // Visibility and the status bar change only on the frame that reaches the end
                // value; a cancelled hide leaves the bar VISIBLE.
                if (value == distance) {
                    appBar.setVisibility(View.GONE);
                    hideStatusBar();
                }
            }
        });
        slideAnimator.start();
    }

    //停止屏幕广播
    public void stopBroadcast() {
        LogFacade.getInstance().logger().i(TAG, "unBroadcastScreen...");
        // Releases the engine before finishing; the later call from onDestroy then finds rtcEngine
        // null and does nothing.
        leaveRtcChannel();
        finish();
    }


    public final void leaveRtcChannel() {
        if (rtcEngine != null) {
            // Leave, detach the handler, then destroy the engine; nulling both fields makes any
            // later call a no-op.
            rtcEngine.leaveChannel();
            rtcEngine.removeHandler(engineHandler);
            RtcEngine.destroy();
            rtcEngine = null;
            engineHandler = null;
            LogFacade.getInstance().logger().e(TAG, "leaveChannel mRtcEngine null");
        }
    }

    @Override
    public void onBackPressed() {
        //锁定窗口
        if (TextUtils.equals(lockExtra, LOCK_FLAG)) {
            // A locked page ignores back entirely and stays in the channel.
            return;
        }
        // stopBroadcast has already called finish, so super.onBackPressed acts on an activity that
        // is finishing.
        stopBroadcast();
        super.onBackPressed();
    }

    @Subscribe
    public void onCmdUndBroadcastScreenEvent(CmdUndBroadcastScreenEvent event) {
        //收到结束广播事件时关闭页面
        stopBroadcast();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Passes each touch to the gesture instrumentation before normal dispatch; the lifecycle
        // overrides below likewise only wrap their super calls in instrumentation hooks.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        leaveRtcChannel();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

}
