/*
 * Hosts a live broadcast screen: it reads launch extras, wires a LiveController whose callbacks
 * drive chat, window layout, orientation and finishing, and passes the activity lifecycle on to
 * that controller. onCreate must run readIntentParams, then initView, then the orientation
 * listener, then the permission step, because startLive needs the controller that initView looks
 * up. A sensor-driven OrientationListener and a SettingsObserver for the system auto-rotate
 * setting share a set of orientation flags with the controller callbacks through static accessors,
 * and together decide when to request portrait or landscape and when to hide the chat area. The
 * chat area holds one of three fragment kinds chosen from the live parameters, and web chat URLs
 * get an encoded user info query parameter.
 */
package com.elnoren.mobile.live;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import permission.FloatWindowPermission;
import permission.PermissionRequester;
import permission.PermissionResult;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：直播详情页面
 */
@NBSInstrumented
public class LiveActivity extends BaseActivity {

    public static final String TAG = "LiveActivity";

    /**
     * Keys for launch intent extras; the ones this activity reads are taken in readIntentParams.
     */
    public static final String EXTRA_LIVE_PARAMS = "liveParams";
    public static final String EXTRA_SUB_TITLE = "subTitle";
    public static final String EXTRA_FROM_FLOAT_VIEW = "isStartFromFloatView";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SHOW_INVITE = "showInvite";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_SOURCE_KEY = "sourceKey";
    public static final String EXTRA_SHOW_USER_COUNT = "showUserCount";

    /**
     * 非法聊天室ID
     */
    public static final int INVALID_CHAT_ROOM_ID = -2;

    /**
     * Created in readIntentParams; asks for camera and microphone before a broadcast.
     */
    public PermissionRequester permissionRequester;
    /**
     * Null means no particular live is given, in which case startLive begins a stream from the
     * invite, source and sourceKey extras instead of opening a live.
     */
    public LiveParams liveParams;
    public String subTitle;
    public FrameLayout chatContainer;
    /**
     * True when opened from the floating window; passed to the controller when a live is started.
     */
    public boolean isStartFromFloatView;
    /**
     * showInvite, source and sourceKey are only passed on when liveParams is null.
     */
    public String showInvite;
    public String source;
    public String sourceKey;

    /**
     * Looked up in initView; the lifecycle overrides use it without a null check, so it must be
     * set before startLive or any of them runs.
     */
    public LiveController liveController;
    /**
     * 流媒体直播聊天
     */
    public WebAppViewerFragment streamFragment;
    /**
     * 云视直播聊天
     */
    public WebAppViewerFragment yunShiFragment;
    /**
     * 普通直播聊天
     */
    public LiveChatFragment chatFragment;
    /**
     * Created and enabled in onCreate, disabled in onDestroy.
     */
    public OrientationListener orientationListener;

    /**
     * The force flags ask the next sensor event to switch orientation against the device's tilt;
     * the matching Forced flags then hold that switch until the device is turned into the other
     * band, where handleOrientation clears them.
     */
    public boolean forceHToV; // 横屏到竖屏的强制切换
    public boolean hToVForced; // 已强制进行横屏到竖屏的切换
    public boolean forceVToH; // 竖屏到横屏的强制切换
    public boolean vToHForced; // 已强制进行竖屏到横屏的切换
    public boolean portraitMode = true; // 当前竖屏
    public boolean landscapeAt270; // 当前横屏，重力方向应在270°左右
    public boolean landscapeAt90; // 当前横屏，重力方向应在90°左右
    /**
     * Mirrors the system auto-rotate setting; onControlsChanged sets it true regardless, and
     * handleOrientation re-reads the setting on each call it accepts.
     */
    public boolean autoRotateEnabled = false; // 屏幕是否自动旋转
    public SettingsObserver settingsObserver;
    /**
     * Only ever set to true, so the locked-orientation toast shows at most once for the activity's
     * life.
     */
    public boolean orientationLocked; // 已提示过屏幕方向锁定
    public NBSTraceUnit _nbs_trace;


    /**
     * Collects one result per permission; after the second it either starts the live or names one
     * denied permission. If the second result was granted, the first must have been denied, so the
     * other permission is chosen: camera denied then audio granted gives denied = CAMERA and the
     * camera toast. If the second was denied, its own name is used, so when both are denied only
     * that one is reported. The list is cleared so a later request starts counting from zero.
     */
    private void handlePermissionResult(List<Boolean> requestResult, PermissionResult permission) throws Exception {
        requestResult.add(permission.granted);
        if (requestResult.size() == 2) {
            if (requestResult.get(0) && requestResult.get(1)) {
                startLive();
            } else {
                String denied = permission.granted
                        ? (Manifest.permission.CAMERA.equals(permission.name) ? Manifest.permission.RECORD_AUDIO : Manifest.permission.CAMERA)
                        : permission.name;
                if (Manifest.permission.CAMERA.equals(denied)) {
                    CxToast.makeText(this, R.string.public_permission_camera).show();
                }
                if (Manifest.permission.RECORD_AUDIO.equals(denied)) {
                    CxToast.makeText(this, R.string.public_permission_record_audio).show();
                }
            }
            requestResult.clear();
        }
    }

    /**
     * Must run first in onCreate: besides the extras it builds the permission requester and the
     * settings observer that onResume and onPause use, and takes the initial auto-rotate state.
     */
    public final void readIntentParams() {
        Intent intent = getIntent();
        liveParams = intent.getParcelableExtra(EXTRA_LIVE_PARAMS);
        subTitle = intent.getStringExtra(EXTRA_SUB_TITLE);
        isStartFromFloatView = intent.getBooleanExtra(EXTRA_FROM_FLOAT_VIEW, false);
        showInvite = intent.getStringExtra(EXTRA_SHOW_INVITE);
        source = intent.getStringExtra(EXTRA_SOURCE);
        sourceKey = intent.getStringExtra(EXTRA_SOURCE_KEY);
        permissionRequester = new PermissionRequester(this);
        settingsObserver = new SettingsObserver(new Handler());
        autoRotateEnabled = readAccelerometerRotation();
    }

    public final void enableOrientationListener() {
        orientationListener = new OrientationListener(this);
        orientationListener.enable();
    }

    /**
     * True only when the live parameters carry source "39"; such a live gets no chat fragment and
     * ignores back presses.
     */
    public final boolean isSpecialSource() {
        if (liveParams != null && "39".equals(liveParams.getSource())) {
            return true;
        }
        return false;
    }

    /**
     * 主播自己的直播
     */
    public final boolean isOwnLive(Context context, LiveParams liveParams) {
        // Compares the signed-in account's puid with the live's puid as strings; null parameters
        // give false.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return liveParams != null && StringUtils3.isEqual(liveParams.getPuid() + "", puid);
    }

    public void requestPermissionsAndStart() {
        // Broadcasting, which is either no live parameters or the user's own live, needs camera
        // and microphone first; watching someone else's live starts at once.
        if (liveParams == null || isOwnLive(this, liveParams)) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO};
            // Shared by both emissions so handlePermissionResult can wait for two results.
            List<Boolean> requestResult = new ArrayList<>(2);
            permissionRequester
                    .requestEach(permissions)
                    .subscribe(permission -> handlePermissionResult(requestResult, permission));
        } else {
            startLive();
        }
    }

    public final void startLive() {
        // With parameters the controller opens that live and a LiveException is only logged;
        // without them it starts a new stream from the invite extras.
        if (liveParams != null) {
            try {
                liveController.startLive(liveParams, subTitle, isStartFromFloatView);
            } catch (LiveException e) {
                LogFacade.createWriter().e("live_tag", null, e);
            }
        } else {
            liveController.startStreamWithInvite(showInvite, source, sourceKey);
        }

    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    /**
     * Binds the controller and chat container and installs the callback through which the
     * controller drives the floating window handoff, chat layout, orientation and finishing.
     */
    public final void initView() {
        liveController = findViewById(R.id.live_controller);
        chatContainer = findViewById(R.id.chat_container);
        liveController.setOnLiveCallback(new LivePlayerListener2() {

            @Override
            public void onLiveLoaded(LiveParams liveParams, String subTitle) {
                // With the overlay permission, the live and subtitle go to LiveService under the
                // same keys as the launch extras and this screen finishes. Without it, if the
                // floating option is on, a non-cancelable dialog makes the user either open the
                // overlay settings or turn the option off; if the option is off, the streamer
                // minimizes for the user's own live and the player exits otherwise.
                if (FloatWindowPermission.hasPermission(LiveActivity.this)) {
                    Intent intent = new Intent(LiveActivity.this, LiveService.class);
                    intent.putExtra("flag", "live");
                    intent.putExtra("liveParams", liveParams);
                    intent.putExtra("subTitle", subTitle);
                    startService(intent);
                    LiveActivity.this.finish();
                } else {
                    if (LiveLauncher.isFloatViewOpen(LiveActivity.this)) {
                        AlertDialog dialog = new AlertDialog.Builder(LiveActivity.this)
                                .setTitle(R.string.alert_title_float_window_permission)
                                .setMessage(R.string.alert_message_float_window_permission)
                                .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog1, which) -> openOverlaySettings(dialog1, which))
                                .setNegativeButton(R.string.alert_cancel_float_window_permission, (dialog12, which) -> closeFloatView(dialog12, which))
                                .setCancelable(false)
                                .create();
                        dialog.show();
                    } else {
                        if (checkOwnLive(LiveActivity.this, LiveActivity.this, liveParams)) {
                            if (getLiveController(LiveActivity.this).getLiveStreamer() != null) {
                                getLiveController(LiveActivity.this).getLiveStreamer().onMinimize();
                            }
                        } else {
                            if (getLiveController(LiveActivity.this).getLivePlayer() != null) {
                                getLiveController(LiveActivity.this).getLivePlayer().exitLiveAction();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFullScreenChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height) {
                // The first call adds the chat fragment and later calls return early inside
                // openChatFragment; in NORMAL style the chat container's top margin is set to the
                // reported height so the chat sits below the video.
                applyLiveParams(LiveActivity.this, liveParams);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getChatContainer(LiveActivity.this).getLayoutParams();
                    layoutParams.topMargin = height;
                    getChatContainer(LiveActivity.this).setLayoutParams(layoutParams);
                }

            }

            @Override
            public void onControlsChanged(boolean forceLToV, boolean lToVForced, boolean forceVToL, boolean vToLForced) {
                setForceHToV(LiveActivity.this, forceLToV);
                setHToVForced(LiveActivity.this, lToVForced);
                setForceVToH(LiveActivity.this, forceVToL);
                setVToHForced(LiveActivity.this, vToLForced);
                setAutoRotateEnabled(LiveActivity.this, true);
                if (isForceHToV(LiveActivity.this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onLiveStarted(LiveParams liveParams) {
                // Starting, pausing, closing or failing the live all finish this screen.
                LiveActivity.this.finish();
            }

            @Override
            public void onLiveResumed(LiveParams liveParams) {
            }

            @Override
            public void onRotateVideo() {
                // Turns the video another 90 degrees per call and rescales it to fit its parent.
                // At 90 or 270 width and height swap, so a 1080x608 view in a 1080x608 parent gets
                // min(1080/608, 608/1080) = 0.563; back at 0 or 180 it returns to scale 1.
                final View videoView = getLiveController(LiveActivity.this).getLivePlayer().getSvPlayer();
                float childWidth = videoView.getWidth();
                float childHeight = videoView.getHeight();
                // A view not yet laid out reports zero size; returning here avoids a division by
                // zero in the scale.
                if (childWidth == 0 || childHeight == 0) return;

                View parent = (View) videoView.getParent();
                float parentWidth = parent.getWidth();
                float parentHeight = parent.getHeight();
                videoView.setRotation((videoView.getRotation() + 90) % 360);
                float scale;
                final float rotation = videoView.getRotation();
                if (rotation == 90 || rotation == 270) {
                    scale = Math.min(parentWidth / childHeight, parentHeight / childWidth);
                } else {
                    scale = Math.min(parentWidth / childWidth, parentHeight / childHeight);
                }
                videoView.setScaleX(scale);
                videoView.setScaleY(scale);
            }

            @Override
            public void onLivePaused(LiveParams liveParams) {
                finish();
            }

            @Override
            public void onLiveClosed() {
                finish();
            }

            @Override
            public void onLiveError() {
                finish();
            }

            @Override
            public void onWindowChanged(LiveParams liveParams, WindowStyle windowStyle, int width, int height) {
                // Same handling as onFullScreenChanged.
                applyLiveParams(LiveActivity.this, liveParams);
                if (windowStyle == WindowStyle.NORMAL) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getChatContainer(LiveActivity.this).getLayoutParams();
                    layoutParams.topMargin = height;
                    getChatContainer(LiveActivity.this).setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onToggleOrientation() {
                // Fakes a sensor reading and bypasses the auto-rotate check; nothing happens
                // before the listener exists. From portrait it feeds 270 so the 270 branch goes
                // landscape, with forceHToV cleared first so that branch cannot send it back to
                // portrait; otherwise it feeds 0 so the upright branch returns to portrait unless
                // a forced landscape is held.
                if (getOrientationListener(LiveActivity.this) != null) {
                    if (getPortraitMode(LiveActivity.this)) {
                        setForceHToV(LiveActivity.this, false);
                    }
                    getOrientationListener(LiveActivity.this).handleOrientation(getPortraitMode(LiveActivity.this) ? 270 : 0, true);
                }
            }
        });
    }

    /**
     * Static accessors through which the inner listener classes and the controller callback read
     * and write this activity's fields.
     */
    public static void applyLiveParams(final LiveActivity liveActivity, final LiveParams liveParams) {
        liveActivity.openChatFragment(liveParams);
    }

    public static FrameLayout getChatContainer(final LiveActivity _this) {
        return _this.chatContainer;
    }

    public static boolean getPortraitMode(final LiveActivity _this) {
        return _this.portraitMode;
    }

    public static boolean setPortraitMode(final LiveActivity _this, boolean portraitMode) {
        return _this.portraitMode = portraitMode;
    }

    public static boolean isAccelerometerRotationEnabled(final LiveActivity _this) {
        return _this.readAccelerometerRotation();
    }

    public static boolean isOrientationLocked(final LiveActivity _this) {
        return _this.orientationLocked;
    }

    public static boolean setOrientationLocked(final LiveActivity _this, boolean orientationLocked) {
        return _this.orientationLocked = orientationLocked;
    }

    public static boolean isLandscapeAt270(final LiveActivity _this) {
        return _this.landscapeAt270;
    }

    public static boolean setLandscapeAt270(final LiveActivity _this, boolean landscapeAt270) {
        return _this.landscapeAt270 = landscapeAt270;
    }

    public static boolean isLandscapeAt90(final LiveActivity _this) {
        return _this.landscapeAt90;
    }

    public static boolean setLandscapeAt90(final LiveActivity _this, boolean landscapeAt90) {
        return _this.landscapeAt90 = landscapeAt90;
    }

    public static boolean checkOwnLive(final LiveActivity _this, Context context, LiveParams liveParams) {
        return _this.isOwnLive(context, liveParams);
    }

    public static LiveController getLiveController(final LiveActivity _this) {
        return _this.liveController;
    }

    public static boolean isForceHToV(final LiveActivity _this) {
        return _this.forceHToV;
    }

    public static boolean setForceHToV(final LiveActivity _this, boolean forceHToV) {
        return _this.forceHToV = forceHToV;
    }

    public static boolean isHToVForced(final LiveActivity _this) {
        return _this.hToVForced;
    }

    public static boolean setHToVForced(final LiveActivity _this, boolean hToVForced) {
        return _this.hToVForced = hToVForced;
    }

    public static boolean isForceVToH(final LiveActivity _this) {
        return _this.forceVToH;
    }

    public static boolean setForceVToH(final LiveActivity _this, boolean forceVToH) {
        return _this.forceVToH = forceVToH;
    }

    public static boolean isVToHForced(final LiveActivity _this) {
        return _this.vToHForced;
    }

    public static boolean setVToHForced(final LiveActivity _this, boolean vToHForced) {
        return _this.vToHForced = vToHForced;
    }

    public static boolean isAutoRotateEnabled(final LiveActivity _this) {
        return _this.autoRotateEnabled;
    }

    public static boolean setAutoRotateEnabled(final LiveActivity _this, boolean autoRotateEnabled) {
        return _this.autoRotateEnabled = autoRotateEnabled;
    }

    public static LiveActivity.OrientationListener getOrientationListener(final LiveActivity _this) {
        return _this.orientationListener;
    }

    @Override
    public void onBackPressed() {
        // A special-source live cannot be left with back; otherwise the controller gets first
        // chance to consume the press, and after a logged LiveException the default back handling
        // runs.
        if (isSpecialSource()) return;

        try {
            if (liveController.onBack3()) return;
        } catch (LiveException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When a configuration change reaches this activity, portrait tells the streamer and makes
        // the player leave fullscreen; landscape passes landscapeAt90 so the streamer knows which
        // side is down, and restores the player's large screen.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            if (liveController.getLiveStreamer() != null) {
                liveController.getLiveStreamer().onPortrait();
            }
            if (liveController.getLivePlayer() != null) {
                liveController.getLivePlayer().exitFullscreen();
            }
        } else {//横屏
            if (liveController.getLiveStreamer() != null) {
                liveController.getLiveStreamer().setLandScape(landscapeAt90);
            }
            if (liveController.getLivePlayer() != null) {
                liveController.getLivePlayer().restoreLargeScreen();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing instrumentation brackets the lifecycle work here and in onRestart, onResume,
        // onStart and onStop.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
        // The order matters: readIntentParams creates the observer and requester, initView sets
        // liveController, and only then can requestPermissionsAndStart reach startLive.
        readIntentParams();
        initView();
        enableOrientationListener();
        requestPermissionsAndStart();

        if (isSpecialSource()) {
            SwipeBackHelper.get(this).setSwipeBackEnable(false);
        }

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        try {
            // The controller is torn down first and its failure only logged, so disabling the
            // listener and stopping chat sync still run.
            liveController.onDestroy2();
        } catch (LiveException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }
        orientationListener.disable();
        LiveChatSync.stopSync(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so auto-rotate setting changes are only
        // observed while the screen is in the foreground.
        settingsObserver.unregisterObserver();
        try {
            liveController.onPause3();
        } catch (LiveException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }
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
        settingsObserver.registerObserver();
        try {
            liveController.onResume3();
        } catch (LiveException e) {
            LogFacade.createWriter().e("live_tag", null, e);
        }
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

    private void closeFloatView(DialogInterface dialog1, int which) {
        // Negative button of the overlay dialog: turns the floating window option off.
        LiveLauncher.setFloatViewOpen(LiveActivity.this, false);
    }

    private void openOverlaySettings(DialogInterface dialog1, int which) {
        // Positive button: opens the system screen where the overlay permission is granted.
        Intent intent = FloatWindowPermission.getSettingsIntent(LiveActivity.this);
        startActivity(intent);
    }

    /**
     * 打开直播聊天fragment
     *
     * @param liveParams 直播信息对象
     */
    public final void openChatFragment(final LiveParams liveParams) {
        try {
            // At most one chat fragment is added for the activity's life; any exception below is
            // printed and the container may stay empty.
            if (yunShiFragment != null || streamFragment != null || chatFragment != null) {
                return;
            }

            if (isSpecialSource()) return;

            // Integer.MIN_VALUE marks that no parameters were given, and together with -1 and
            // INVALID_CHAT_ROOM_ID selects the stream chat page below.
            int chatRoomId = Integer.MIN_VALUE;
            if (liveParams != null) {
                chatRoomId = liveParams.getChatRoomId();
            }
            // Lives with getIsYunShi() == 1 take precedence over the room id and load a web page
            // built from the viewer URL with the user info appended.
            if (liveParams != null && liveParams.getIsYunShi() == 1) {
                //==========云视直播聊天室
                WebViewerParams webParams = new WebViewerParams();
                webParams.setUseClientTool(0);
                webParams.setUrl(buildViewerUrl(liveParams));
                webParams.setTitle(getResources().getString(R.string.live));
                yunShiFragment = WebAppViewerFragment.newInstance(webParams);
                yunShiFragment.setToolbarVisible(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, yunShiFragment).commit();
            } else if (chatRoomId == INVALID_CHAT_ROOM_ID || chatRoomId == -1 || chatRoomId == Integer.MIN_VALUE) {
                //==========流媒体直播聊天室
                WebViewerParams webParams = new WebViewerParams();
                webParams.setUseClientTool(0);
                // The stream chat page is addressed by stream name, the signed-in puid and vdoid.
                webParams.setUrl(ApiUrls.goChatroomUrl(liveParams.getStreamName(),
                        AccountManager.getInstance().getAccount().getPuid(), liveParams.getVdoid()));
                webParams.setTitle(getResources().getString(R.string.live));
                streamFragment = WebAppViewerFragment.newInstance(webParams);
                streamFragment.setToolbarVisible(false);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, streamFragment).commit();
            } else {
                //==========普通直播聊天室
                chatFragment = new LiveChatFragment();
                Bundle args = new Bundle();
                args.putParcelable("liveParams", liveParams);
                // Type 1 marks the user's own live, 2 someone else's.
                int type = isOwnLive(this, liveParams) ? 1 : 2;
                args.putInt("type", type);
                chatFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
                // Danmaku time comes from the streamer when the controller reports the same user,
                // and from the player otherwise.
                chatFragment.setOnLiveChatListener(new LiveChatFragment.LiveChatListener() {
                    @Override
                    public String getDanmuTime() {
                        if (getLiveController(LiveActivity.this).isSameUser(liveParams)) {
                            return getLiveController(LiveActivity.this).getLiveStreamer().getDanmakuTimeBySecond();
                        } else {
                            return getLiveController(LiveActivity.this).getLivePlayer().getDanmakuTimeBySecond();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean readAccelerometerRotation() {
        boolean isAutoRotate = false;
        try {
            // The setting holds 1 when auto-rotate is on; a missing setting or any lookup error
            // counts as off.
            isAutoRotate = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAutoRotate;
    }

    /**
     * Re-reads the auto-rotate setting whenever it changes while registered; onChange runs on the
     * looper of the Handler created in readIntentParams.
     */
    public class SettingsObserver extends ContentObserver {

        public ContentResolver contentResolver;

        public SettingsObserver(Handler handler) {
            super(handler);
            contentResolver = getContentResolver();
        }

        public void registerObserver() {
            try {
                contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void unregisterObserver() {
            contentResolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            setAutoRotateEnabled(LiveActivity.this, isAccelerometerRotationEnabled(LiveActivity.this));
        }
    }

    /**
     * Turns raw tilt angles into requested screen orientations. Readings below 45 or above 315
     * count as upright, 226 to 314 as the 270 band (landscape) and 46 to 134 as the 90 band
     * (reverse landscape); 45, 315 and 135 to 225 change nothing, nor does -1, which
     * OrientationEventListener reports when the device lies flat.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            handleOrientation(orientation, false);
        }

        public void handleOrientation(int orientation, boolean fromUserInteraction) {
            // Acts only when auto-rotate is on or the call comes from onToggleOrientation; it then
            // re-reads the system setting, so the true set by onControlsChanged is replaced by the
            // real setting here.
            if (isAutoRotateEnabled(LiveActivity.this) || fromUserInteraction) {
                setAutoRotateEnabled(LiveActivity.this, isAccelerometerRotationEnabled(LiveActivity.this));
                //【重力方向】在0度附近
                if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                    setForceHToV(LiveActivity.this, false);
                    setHToVForced(LiveActivity.this, false);
                    setLandscapeAt270(LiveActivity.this, false);
                    setLandscapeAt90(LiveActivity.this, false);
                    if (isForceVToH(LiveActivity.this)) {
                        getChatContainer(LiveActivity.this).setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setForceVToH(LiveActivity.this, false);
                        setVToHForced(LiveActivity.this, true);
                        setPortraitMode(LiveActivity.this, false);
                        // Each switch hands the controller the opposite constant to the one
                        // requested here: portrait when going landscape, and the reverse.
                        getLiveController(LiveActivity.this).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else if (!isVToHForced(LiveActivity.this) && !getPortraitMode(LiveActivity.this)) {
                        setPortraitMode(LiveActivity.this, true);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                        getLiveController(LiveActivity.this).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
                //【重力方向】在270度附近
                else if ((orientation > 225 && orientation < 315)) {
                    // 270 band: forced-landscape state ends. A pending forceHToV keeps or returns
                    // to portrait and becomes hToVForced, holding portrait while the device stays
                    // sideways; otherwise the first event in this band goes landscape and hides
                    // the chat, and landscapeAt270 stops repeats.
                    setForceVToH(LiveActivity.this, false);
                    setVToHForced(LiveActivity.this, false);
                    setPortraitMode(LiveActivity.this, false);
                    setLandscapeAt90(LiveActivity.this, false);
                    if (isForceHToV(LiveActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                        setForceHToV(LiveActivity.this, false);
                        setHToVForced(LiveActivity.this, true);
                        setLandscapeAt270(LiveActivity.this, false);
                        getLiveController(LiveActivity.this).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (!isHToVForced(LiveActivity.this) && !isLandscapeAt270(LiveActivity.this)) {
                        setLandscapeAt270(LiveActivity.this, true);
                        getChatContainer(LiveActivity.this).setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        getLiveController(LiveActivity.this).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                // 【重力方向】在90度附近
                else if ((orientation > 45 && orientation < 135)) {
                    // 90 band: same as the 270 band, but the free switch uses reverse landscape
                    // and sets landscapeAt90, which onConfigurationChanged passes to the streamer.
                    setForceVToH(LiveActivity.this, false);
                    setVToHForced(LiveActivity.this, false);
                    setPortraitMode(LiveActivity.this, false);
                    setLandscapeAt270(LiveActivity.this, false);
                    if (isForceHToV(LiveActivity.this)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        getChatContainer(LiveActivity.this).setVisibility(View.VISIBLE);
                        setForceHToV(LiveActivity.this, false);
                        setHToVForced(LiveActivity.this, true);
                        setLandscapeAt90(LiveActivity.this, false);
                        getLiveController(LiveActivity.this).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (!isHToVForced(LiveActivity.this) && !isLandscapeAt90(LiveActivity.this)) {
                        setLandscapeAt90(LiveActivity.this, true);
                        getChatContainer(LiveActivity.this).setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        getLiveController(LiveActivity.this).setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } else {
                // With auto-rotate off, any reading of 45 or more shows a centered toast asking
                // the user to unlock rotation, at most once.
                if (!isOrientationLocked(LiveActivity.this) && Math.abs(orientation % 365) >= 45) {
                    CxToast.makeText(LiveActivity.this, "您当前已锁定屏幕方向，请解除后旋转屏幕").setGravity(Gravity.CENTER, 0, 0).setMargin(0.0F, 0.0F).show();
                    setOrientationLocked(LiveActivity.this, true);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touch events are passed to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Builds a JSON object with the account's uid, name and avatar, encodes it as UTF-8, then
     * Base64, then URL-encodes it for the "info" query parameter, and returns "" on any failure.
     */
    public final String buildUserInfoParam() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", AccountManager.getInstance().getAccount().getUid());
            jsonObject.put("name", AccountManager.getInstance().getAccount().getName());
            jsonObject.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // NO_WRAP keeps the Base64 text on one line, and URL-encoding is still needed because
            // Base64 output can contain '+', '/' and '='.
            String params = URLEncoder.encode(Base64.encodeToString(jsonObject.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Puts a fresh info parameter into the viewer URL, keeping any '#' fragment at the end. For an
     * http URL ending in /p?a=1&info=old#top, the fragment #top is cut off, the query a=1&info=old
     * is rebuilt as a=1&info=NEW, and the result ends in /p?a=1&info=NEW#top. No query gives
     * ?info=NEW, a query without info gets &info=NEW appended, and an empty or malformed URL gives
     * "".
     */
    public final String buildViewerUrl(LiveParams liveParams) {
        String unBaseUrl = liveParams.getViewerUrl();
        if (StringUtils3.isEmpty(unBaseUrl)) {
            return "";
        }
        try {
            String fragment = "";
            int hashIndex = unBaseUrl.indexOf('#');
            if (hashIndex >= 0) {
                fragment = unBaseUrl.substring(hashIndex);
                unBaseUrl = unBaseUrl.substring(0, hashIndex);
            }
            URL url = new URL(unBaseUrl);
            String query = url.getQuery();
            if (StringUtils3.isEmpty(query)) {
                return unBaseUrl + "?info=" + buildUserInfoParam() + fragment;
            }

            boolean hasInfo = false;
            String parmars;
            StringBuilder builder = new StringBuilder();
            String[] personInfos = query.split("&");
            for (String personInfo : personInfos) {
                // Only parameters starting with info= are replaced, so every such occurrence gets
                // the new value and names like xinfo= are kept as they are.
                if (personInfo.indexOf("info=") == 0) {
                    hasInfo = true;
                    builder.append("info=");
                    builder.append(buildUserInfoParam());
                    builder.append("&");
                } else {
                    builder.append(personInfo);
                    builder.append("&");
                }
            }
            if (hasInfo) {
                // Drops the trailing & left by the loop; the base is cut at the first '?' so the
                // old query is replaced by the rebuilt one.
                parmars = builder.substring(0, builder.length() - 1);
                return unBaseUrl.split("\\?")[0] + "?" + parmars + fragment;
            } else {
                return unBaseUrl + "&info=" + buildUserInfoParam() + fragment;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
