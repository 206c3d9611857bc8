/*
 * Plays a replay through ReplayController's player view above a chat area and keeps the screen
 * orientation in step with the device sensor. onCreate reads the launch extras, fills the chat
 * area, starts a sensor listener and then loads the replay. ReplayController's callback then moves
 * the chat area below the player, hands playback to a floating-window service or sets the
 * requested orientation. That callback and ScreenOrientationListener share the force, forced and
 * shown flags. autoRotateEnabled gates the listener, and AutoRotateObserver refreshes it from the
 * system auto-rotate setting between onResume and onPause.
 */
package com.elnoren.mobile.live;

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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.android.log.LogFacade;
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

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

@NBSInstrumented
public class ReplayActivity extends BaseActivity {

    /**
     * Intent extra keys read in initFromIntent; EXTRA_LIVE_PARAMS and EXTRA_SUB_TITLE are also
     * used when playback is handed to LiveService in onPlayUrlChanged.
     */
    public static final String EXTRA_LIVE_PARAMS = "liveParams";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_IS_START_FROM_FLOAT_VIEW = "isStartFromFloatView";
    public static final String EXTRA_SUB_TITLE = "subTitle";
    /**
     * TYPE_NONE, TYPE_OLD and TYPE_H5 are chat room ids that make the chat area show a web chat
     * page instead of LiveChatFragment; any other id gets the native fragment.
     */
    public static final int TYPE_NONE = -2;

    /**
     * Found by id in initView; onResume, onDestroy, onBackPressed and startReplay dereference it,
     * so initView must run before any of them.
     */
    public ReplayController replayController;
    public FrameLayout chatContainer;
    public LiveChatFragment chatFragment;
    public WebAppViewerFragment streamFragment;
    public WebAppViewerFragment yunShiFragment;
    /**
     * Copied from liveParams in initFromIntent and read again in initView and onWindowChanged to
     * choose between the web chat page and LiveChatFragment.
     */
    public int chatRoomId;

    public LiveParams liveParams;
    public String subTitle;
    public boolean startFromFloatView;

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    public PermissionRequester rotationController;
    public ScreenOrientationListener orientationListener;
    public AutoRotateObserver rotationObserver;
    /**
     * Gates ScreenOrientationListener: while false, every sensor event is ignored. It starts as
     * the system setting, is refreshed by AutoRotateObserver and by each handled sensor event, and
     * onControlsChanged sets it to true.
     */
    public boolean autoRotateEnabled = false;
    /**
     * forceHToV and forceVToH make the next sensor event switch to portrait or landscape against
     * the device position; hToVForced and vToHForced then hold that switch until the device enters
     * another range.
     */
    public boolean forceHToV;
    public boolean hToVForced;
    public boolean forceVToH;
    public boolean vToHForced;
    /**
     * portraitShown is set by the landscape range, landscapeShown by the portrait range and
     * reverseLandscapeShown by the reverse range when each issues its request; the flag stops that
     * request repeating on later events in the same range, and entering another range clears it.
     */
    public boolean portraitShown;
    public boolean reverseLandscapeShown;
    public boolean landscapeShown;
    public NBSTraceUnit _nbs_trace;


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay);
        // Order matters: initFromIntent sets liveParams and chatRoomId, which initView reads, and
        // initView looks up replayController before startReplay uses it.
        initFromIntent();
        initView();
        enableOrientationListener();
        startReplay();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
        // The observer listens only while resumed; registering does not re-read the setting, so a
        // change made while paused is seen on the next sensor event that passes the gate.
        rotationObserver.register();
        replayController.resumeReplay();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than portrait, including undefined, puts the replay view into
        // large screen; portrait takes it out.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (replayController.getReplay() != null) {
                replayController.getReplay().exitLargeScreenDismiss();
            }
        } else if (replayController.getReplay() != null) {
            replayController.getReplay().enterLargeScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening for auto-rotate setting changes while the activity is not in the
        // foreground.
        rotationObserver.unregister();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the player, stops the sensor listener and stops chat sync before the superclass
        // teardown.
        replayController.destroyReplay();
        orientationListener.disable();
        LiveChatSync.stopSync(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The replay view gets the back key first; the default back handling runs only if the view
        // reports it did not use the key.
        if (replayController.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    public final void initFromIntent() {
        liveParams = getIntent().getParcelableExtra(EXTRA_LIVE_PARAMS);
        subTitle = getIntent().getStringExtra(EXTRA_SUB_TITLE);
        startFromFloatView = getIntent().getBooleanExtra(EXTRA_IS_START_FROM_FLOAT_VIEW, false);
        // liveParams must be present, because chatRoomId is read from it at once; a missing extra
        // fails here, before ReplayController's null check.
        chatRoomId = liveParams.getChatRoomId();
        // The Handler is created on the main thread, so AutoRotateObserver.onChange runs there.
        rotationObserver = new AutoRotateObserver(new Handler());
        autoRotateEnabled = readAutoRotateSetting();
        rotationController = new PermissionRequester(this);
        SwipeBackHelper.get(this).setSwipeBackEnable(false);
    }

    public final void enableOrientationListener() {
        orientationListener = new ScreenOrientationListener(this);
        orientationListener.enable();
    }

    public final void startReplay() {
        // A LiveException is logged and the activity closes instead of staying open with nothing
        // playing.
        try {
            replayController.startReplay(liveParams, subTitle, startFromFloatView);
        } catch (LiveException e) {
            LogFacade.get().e("live_tag", null, e);
            finish();
        }
    }

    public final void initView() {
        replayController = findViewById(R.id.replay_controller);
        chatContainer = findViewById(R.id.chat_container);
        // A getIsYunShi() value of 1 takes priority over chatRoomId: the chat area then shows a
        // web viewer, and no chat fragment is created.
        if (liveParams.getIsYunShi() == 1) {
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(0);
            // appendUserInfoToUrl returns "" for an empty or malformed viewer URL, and the viewer
            // is then given "" as its URL.
            params.setUrl(appendUserInfoToUrl(liveParams));
            params.setTitle(getResources().getString(R.string.live_replay));
            yunShiFragment = WebAppViewerFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction().add(R.id.chat_container, yunShiFragment).commit();
        } else {
            if (chatRoomId == ReplayActivity.TYPE_NONE || chatRoomId == ReplayActivity.TYPE_OLD ||
                    chatRoomId == ReplayActivity.TYPE_H5) {
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(0);
                // The web chat page URL is built from the stream name, the current account's puid
                // and vdoid.
                params.setUrl(ApiUrls.goChatroomUrl(liveParams.getStreamName(), AccountManager.getInstance().getAccount().getPuid(), liveParams.getVdoid()));
                params.setTitle(getResources().getString(R.string.live_replay));
                streamFragment = WebAppViewerFragment.newInstance(params);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, streamFragment).commit();
            } else {
                chatFragment = new LiveChatFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("liveParams", liveParams);
                bundle.putInt("type", TYPE_VIDEO);
                chatFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.chat_container, chatFragment).commit();
                // The listener is set on the instance right after commit; commit runs the add
                // later, so the fragment may not be attached yet. Each getDanmuTime call reads the
                // current value from the replay view.
                chatFragment.setOnLiveChatListener(new LiveChatFragment.LiveChatListener() {
                    @Override
                    public String getDanmuTime() {
                        return getReplayController().getReplay().getDanMuTime();
                    }
                });
            }
        }

        replayController.setOnReplayCallback(new LiveWindowListener() {
            @Override
            public void onPlayUrlChanged(LiveParams params, String subTitle) {
                // With overlay permission, the replay is handed to LiveService with flag "replay",
                // the new params and the subtitle, and this activity closes.
                if (FloatWindowPermission.hasPermission(ReplayActivity.this)) {
                    Intent intent = new Intent(ReplayActivity.this, LiveService.class);
                    intent.putExtra("flag", "replay");
                    intent.putExtra(EXTRA_LIVE_PARAMS, params);
                    intent.putExtra(EXTRA_SUB_TITLE, subTitle);
                    startService(intent);
                    finish();
                } else {
                    // Without permission and with the float view setting off, playback is stopped
                    // and saved and no dialog appears. Otherwise a non-cancelable dialog offers
                    // the overlay settings screen or turns the float view setting off.
                    if (!LiveLauncher.isFloatViewOpen(ReplayActivity.this)) {
                        if (getReplayController().getReplay() != null) {
                            getReplayController().getReplay().stopPlaybackAndSave();
                        }
                        return;
                    }
                    new AlertDialog.Builder(ReplayActivity.this)
                            .setTitle(R.string.alert_title_float_window_permission)
                            .setMessage(R.string.alert_message_float_window_permission)
                            .setPositiveButton(R.string.alert_ok_float_window_permission,
                                    (dialog, which) -> openOverlaySettings(dialog, which))
                            .setNegativeButton(R.string.alert_cancel_float_window_permission,
                                    (dialog, which) -> onOverlayDenied(dialog, which))
                            .setCancelable(false)
                            .show();
                }
            }

            private void openOverlaySettings(DialogInterface dialog, int which) {
                Intent intent = FloatWindowPermission.getSettingsIntent(ReplayActivity.this);
                startActivity(intent);
            }

            private void onOverlayDenied(DialogInterface dialog, int which) {
                LiveLauncher.setFloatViewOpen(ReplayActivity.this, false);
            }

            @Override
            public void onWindowChanged(LiveParams params, WindowStyle targetStyle, int width, int height) {
                // yunshi callback
                if (params != null && params.getIsYunShi() == 1) {
                    // commit is asynchronous, so a window callback can arrive before the web
                    // fragment is attached; such a callback is ignored.
                    if (getYunShiFragment() == null || !getYunShiFragment().isAdded()) {
                        return;
                    }
                    // Only the NORMAL style hides the viewer toolbar and sets the chat area's top
                    // margin to the reported height, so the area starts below the player; a height
                    // of 600 gives a topMargin of 600. Other styles leave the margin as it was.
                    if (targetStyle == WindowStyle.NORMAL) {
                        getYunShiFragment().setToolbarVisible(false);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getChatContainer().getLayoutParams();
                        lp.topMargin = height;
                        getChatContainer().setLayoutParams(lp);
                    }
                } else {
                    if (chatRoomId == ReplayActivity.TYPE_NONE || chatRoomId == ReplayActivity.TYPE_OLD ||
                            chatRoomId == ReplayActivity.TYPE_H5) {
                        // Same handling as the web viewer branch above, but for the web chat page
                        // fragment.
                        if (getStreamFragment() != null && getChatContainer() != null && getStreamFragment().isAdded()) {
                            if (targetStyle == WindowStyle.NORMAL) {
                                getStreamFragment().setToolbarVisible(false);
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getChatContainer().getLayoutParams();
                                lp.topMargin = height;
                                getChatContainer().setLayoutParams(lp);
                            }
                        }
                    } else {
                        // LiveChatFragment has no toolbar to hide, so only the top margin moves.
                        if (getChatFragment() != null && getChatContainer() != null) {
                            if (targetStyle == WindowStyle.NORMAL) {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getChatContainer().getLayoutParams();
                                lp.topMargin = height;
                                getChatContainer().setLayoutParams(lp);
                            }
                        }
                    }
                }
            }

            @Override
            public void onControlsChanged(boolean forceHToV, boolean hToVForced, boolean forceVToH, boolean vToHForced) {
                // Stores the four flags and turns the sensor gate on even if the system setting is
                // off. It then requests portrait when forceHToV is set and landscape in every
                // other case, including when all four are false.
                setForceHToV(forceHToV);
                setHToVForced(hToVForced);
                setForceVToH(forceVToH);
                setVToHForced(vToHForced);
                // The gate stays on only until the next sensor event re-reads the system setting.
                setAutoRotateEnabled(true);
                if(getForceHToV()){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onLiveStopped(LiveParams params) {
                ReplayActivity.this.finish();
            }
        });
    }

    private static final int TYPE_OLD = -1;
    private static final int TYPE_H5 = Integer.MIN_VALUE;
    /**
     * Value passed as LiveChatFragment's "type" argument in initView.
     */
    private static final int TYPE_VIDEO = 3;

    private ReplayController getReplayController() {
        return replayController;
    }

    private WebAppViewerFragment getYunShiFragment() {
        return yunShiFragment;
    }

    private FrameLayout getChatContainer() {
        return chatContainer;
    }

    private WebAppViewerFragment getStreamFragment() {
        return streamFragment;
    }

    private LiveChatFragment getChatFragment() {
        return chatFragment;
    }

    private boolean getForceHToV() {
        return forceHToV;
    }

    private void setForceHToV(boolean forceHToV) {
        this.forceHToV = forceHToV;
    }

    private boolean getHToVForced() {
        return hToVForced;
    }

    private void setHToVForced(boolean hToVForced) {
        this.hToVForced = hToVForced;
    }

    private boolean getForceVToH() {
        return forceVToH;
    }

    private void setForceVToH(boolean forceVToH) {
        this.forceVToH = forceVToH;
    }

    private boolean getVToHForced() {
        return vToHForced;
    }

    private void setVToHForced(boolean vToHForced) {
        this.vToHForced = vToHForced;
    }

    private boolean isAutoRotateEnabled() {
        return autoRotateEnabled;
    }

    private void setAutoRotateEnabled(boolean autoRotateEnabled) {
        this.autoRotateEnabled = autoRotateEnabled;
    }

    /**
     * Reads the current system setting on each call rather than a cached value.
     */
    private boolean isSystemAutoRotate() {
        return readAutoRotateSetting();
    }

    private boolean isPortraitShown() {
        return portraitShown;
    }

    private void setPortraitShown(boolean portraitShown) {
        this.portraitShown = portraitShown;
    }

    private boolean isReverseLandscapeShown() {
        return reverseLandscapeShown;
    }

    private void setReverseLandscapeShown(boolean reverseLandscapeShown) {
        this.reverseLandscapeShown = reverseLandscapeShown;
    }

    private boolean isLandscapeShown() {
        return landscapeShown;
    }

    private void setLandscapeShown(boolean landscapeShown) {
        this.landscapeShown = landscapeShown;
    }

    /**
     * Example trace: onControlsChanged(true, false, false, false) requests portrait. A reading of
     * 270 then requests portrait again, shows chat and turns forceHToV into hToVForced, so later
     * landscape readings return early and the screen stays portrait. Turning to 10 clears
     * hToVForced, sets landscapeShown and requests portrait with chat shown. Turning back to 270
     * then sets portraitShown, hides chat and requests landscape.
     */
    public class ScreenOrientationListener extends OrientationEventListener {

        public ScreenOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (!isAutoRotateEnabled()) {
                return;
            }
            // The setting is re-read on each event; if it was turned off, this event is still
            // handled and later ones stop at the gate.
            setAutoRotateEnabled(isSystemAutoRotate());
            // Ranges in degrees: 0 to 44 and 316 to 359 are portrait, 226 to 314 landscape and 46
            // to 134 reverse landscape. The unknown value -1, and 45, 135 to 225 and 315, match no
            // branch and change nothing.
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {  //设置竖屏
                setForceHToV(false);
                setHToVForced(false);
                setPortraitShown(false);
                setReverseLandscapeShown(false);
                // A pending forceVToH wins: landscape is requested with chat hidden even though
                // the device is upright, and vToHForced keeps it landscape until the device enters
                // another range.
                if (getForceVToH()) {
                    getChatContainer().setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setForceVToH(false);
                    setVToHForced(true);
                    setLandscapeShown(false);
                } else {
                    // Returns while a forced landscape holds or after portrait was already
                    // requested in this range.
                    if (getVToHForced()) {
                        return;
                    }
                    if (isLandscapeShown()) {
                        return;
                    }
                    setLandscapeShown(true);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    // 竖屏状态下显示聊天层
                    getChatContainer().setVisibility(View.VISIBLE);
                }
            } else if (orientation > 225 && orientation < 315) { //设置横屏
                setForceVToH(false);
                setVToHForced(false);
                setLandscapeShown(false);
                setReverseLandscapeShown(false);
                // A pending forceHToV requests portrait with chat shown while the device is
                // sideways, and hToVForced then holds that portrait.
                if (getForceHToV()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getChatContainer().setVisibility(View.VISIBLE);
                    setForceHToV(false);
                    setHToVForced(true);
                    setPortraitShown(false);
                } else {
                    // Returns while a forced portrait holds or after landscape was already
                    // requested in this range.
                    if (getHToVForced() || isPortraitShown()) {
                        return;
                    }
                    setPortraitShown(true);
                    // 全屏播放时，始终把聊天层隐藏
                    getChatContainer().setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else if (orientation > 45 && orientation < 135) {// 反向横屏
                setForceVToH(false);
                setVToHForced(false);
                setLandscapeShown(false);
                setPortraitShown(false);
                // Mirrors the landscape branch but requests reverse landscape and tracks repeats
                // with reverseLandscapeShown.
                if (getForceHToV()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getChatContainer().setVisibility(View.VISIBLE);
                    setForceHToV(false);
                    setHToVForced(true);
                    setReverseLandscapeShown(false);
                } else {
                    if (getHToVForced()) {
                        return;
                    }
                    if (isReverseLandscapeShown()) {
                        return;
                    }
                    setReverseLandscapeShown(true);
                    getChatContainer().setVisibility(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        }
    }

    public class AutoRotateObserver extends ContentObserver {

        /**
         * The resolver is taken from the enclosing activity when the observer is built.
         */
        public ContentResolver resolver = getContentResolver();

        public AutoRotateObserver(Handler handler) {
            super(handler);
        }

        /**
         * Watches only the auto-rotate setting URI, not its descendants; a failed registration is
         * printed and leaves the observer unregistered.
         */
        public void register() {
            try {
                resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void unregister() {
            resolver.unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Each change re-reads the setting into the sensor gate.
            setAutoRotateEnabled(isSystemAutoRotate());
        }
    }

    /**
     * 读取系统的自动旋转开关的状态
     */
    public final boolean readAutoRotateSetting() {
        try {
            // Auto-rotate counts as on only when the setting is exactly 1; a missing setting or
            // any exception reads as off.
            return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a JSON object with uid, name and avatar, encodes it as UTF-8, then Base64, then
     * URL-encodes it for use as a query value. Any failure gives an empty string.
     */
    public final String encodeUserInfo() {
        String encode = "";
        try {
            JSONObject object = new JSONObject();
            object.put("uid", AccountManager.getInstance().getAccount().getUid());
            object.put("name", AccountManager.getInstance().getAccount().getName());
            object.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // NO_WRAP keeps the Base64 output on one line with no trailing newline. URL-encoding
            // then escapes Base64's '+', '/' and '=', so the value stays a single query parameter.
            encode = URLEncoder.encode(Base64.encodeToString(object.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * Adds or replaces the info query parameter in the viewer URL. An empty URL gives "", and any
     * parse failure also gives "".
     */
    public final String appendUserInfoToUrl(LiveParams params) {
        String newUrl = params.getViewerUrl();
        if (StringUtils3.isEmpty(newUrl)) {
            return "";
        }
        try {
            String fragment = "";
            int hashIndex = newUrl.indexOf('#');
            if (hashIndex >= 0) {
                fragment = newUrl.substring(hashIndex);
                newUrl = newUrl.substring(0, hashIndex);
            }
            // new URL throws for malformed or protocol-less strings, which reach the catch and
            // yield "".
            String query = new URL(newUrl).getQuery();
            if (StringUtils3.isEmpty(query)) {
                newUrl += "?info=" + encodeUserInfo();
            } else {
                StringBuilder sb = new StringBuilder();
                String[] kv = query.split("&");
                boolean isReplace = false;
                for (String k_v : kv) {
                    // Every pair that starts with "info=" gets a freshly encoded value, and other
                    // pairs keep their order: "a=1&info=x" builds "a=1&info=E&".
                    if (k_v.indexOf("info=") == 0) {
                        sb.append("info=").append(encodeUserInfo()).append("&");
                        isReplace = true;
                    } else {
                        sb.append(k_v).append("&");
                    }
                }
                if (isReplace) {
                    String oldUrl = newUrl.split("\\?")[0];
                    newUrl = oldUrl + "?" + sb.substring(0, sb.length() - 1);
                } else {
                    // With no existing info pair, the value is appended after the current query.
                    newUrl += "&info=" + encodeUserInfo();
                }
            }
            newUrl += fragment;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return newUrl;
    }

}
