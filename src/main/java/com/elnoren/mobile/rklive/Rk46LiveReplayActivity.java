package com.elnoren.mobile.rklive;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.PlaybackPlayer;
import com.elnoren.mobile.live.WindowStyle;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.network.UserAgentHelper;
import app.webview2.RenderGoneWebViewClient;

import appinfo.AppInfo2;

import insets.InsetsHelper;
import insets.InsetsProvider;

import permission.PermissionRequester;

/**
 * Replay screen that plays a recorded lesson and shows two web pages beside it. The media is
 * either a downloaded local file or a remote playback URL. A TextureView carries the video, one
 * WebView carries the shared document, and a second WebView carries the chat page. The video and
 * document views trade places between the main area and a draggable floating window. The playback
 * position is kept in playPosition and resumePosition and saved to SharedPreferences under a key
 * per account, course and chapter. The position drives the progress bar and is pushed to the chat
 * page once a second.
 */
@NBSInstrumented
public class Rk46LiveReplayActivity extends RkBaseLiveActivity implements InsetsProvider, LiveCallback,
        RkReplayOperationLayout.RkReplayOperationListener, RkToastLayout.ToastActionListener {

    /**
     * Intent extra; when true, the screen reads Rk46LocalParams and plays a file from disk instead
     * of a remote stream, and network changes are ignored.
     */
    public static final String IS_LOCAL_EXTRA = "is_local";
    public static final String LOCAL_PARAMS_EXTRA = "local_params";
    /**
     * Start of every saved resume key; buildResumeKey appends the account puid, course id and
     * chapter id.
     */
    public static final String SP_KEY_PREFIX = "rk_sp_key_";
    /**
     * Name of the private SharedPreferences file that stores resume positions, opened lazily by
     * getReplayPrefs.
     */
    public static final String REPLAY_PREFS_NAME = "rk_46_replay";

    /**
     * Parent of docContainer; its height is set to videoHeight in normal mode and to the full
     * parent in large mode.
     */
    private RelativeLayout rloDoc;
    /**
     * Main display area. It always holds one child at index 0, either videoTexture or docWebView,
     * and the floating container holds the other.
     */
    private RelativeLayout docContainer;
    private RkDragContainer videoContainer;
    private WebView docWebView;
    private TextureView videoTexture;
    private ProgressBar loadingBar;
    private RkReplayOperationLayout operationLayout;
    private RkToastLayout toastLayout;

    /**
     * Height of the main area in pixels. The starting 600 is replaced in parseIntent by
     * computeScreenSize before any view uses it.
     */
    private int videoHeight = 600;
    private int screenWidth;
    private int screenHeight;

    private RelativeLayout chatContainer;
    private WebView chatWebView;

    private RkParams rkParams;
    private Rk46LiveParams liveParams;
    private boolean isLocal;
    private Rk46LocalParams localParams;
    private String courseId;
    private String chapterId;
    private String courseTitle;
    private String replayUrl;
    private PermissionRequester permissionHelper;
    /**
     * Millisecond position to seek to once the player is prepared; loaded from preferences in
     * parseIntent and refreshed by pausePlayback and the progress ticker.
     */
    private long resumePosition;
    /**
     * Last known playback position in milliseconds. It is reset to 0 when playback is paused or
     * sought within 500 ms of the end, so the next resume starts over.
     */
    private long playPosition;

    private final LivePlayerListener playerListener = new PlayerListener();
    private final JsBridge jsBridge = new JsBridge();
    /**
     * Runs the one-second progressTicker; pausePlayback and stopProgressUpdates remove its
     * callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Holds only the delayed layout task from initVideoContainer, so onDestroy can clear it
     * without touching the progress ticker.
     */
    private final Handler delayHandler = new Handler();
    /**
     * NORMAL is the portrait layout with chat visible; LARGE is the landscape layout with chat
     * hidden and the document filling the screen.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    private Surface replaySurface;
    /**
     * Set to false while a no-network or mobile-network toast is shown, so onPrepared leaves the
     * player paused until the user acts.
     */
    private boolean playWhenReady = true;
    /**
     * Latest window insets from the insets observer; its top is subtracted when computing drag
     * margins. It stays an empty Rect until the first inset value arrives.
     */
    private Rect windowInsets = new Rect();
    private SharedPreferences replayPrefs;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Keeps the display on while the replay is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_replay);
        init();
        setSystemUI();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void applyInsets(View paddingTargetView) {
        InsetsHelper.applyWindowInsets(this, paddingTargetView);
    }

    @Override
    public LiveData<InsetsProvider.Insets2> getInsetsLiveData() {
        return InsetsHelper.getInsetsLiveData(this);
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onToolBarVisibilityChanged(boolean isPushOk) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public void onPortraitEntered() {
        super.onPortraitEntered();
        if (windowStyle == WindowStyle.NORMAL) {
            return;
        }
        exitLargeMode();
    }

    @Override
    public void onLandscapeEntered() {
        super.onLandscapeEntered();
        if (windowStyle == WindowStyle.LARGE) {
            return;
        }
        enterLargeMode();
    }

    @Override
    public void onReverseLandscapeEntered() {
        super.onReverseLandscapeEntered();
        if (windowStyle == WindowStyle.LARGE) {
            return;
        }
        enterLargeMode();
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isMobileNetwork) {
        super.onNetworkChanged(isConnected, isMobileNetwork);
        if (isLocal) {
            return;
        }
        if (!isConnected) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_no_network)
                    .setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            // Clearing playWhenReady keeps a later onPrepared from starting playback while the
            // toast is still visible.
            playWhenReady = false;
            pausePlayback();
            return;
        }
        if (isMobileNetwork) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_is_wifi)
                    .setOperateText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            playWhenReady = false;
            pausePlayback();
            return;
        }
        operationLayout.setVisibility(View.VISIBLE);
        toastLayout.setVisibility(View.GONE);
        playWhenReady = true;
        resumePlayback();
        if (PlaybackPlayer.getInstance().isPrepared()) {
            softResetPlayer();
        }
    }

    @Override
    public void onBack() {
        if (windowStyle == WindowStyle.NORMAL) {
            // commit writes synchronously, so the position is stored before stopPlayer and finish
            // run.
            getReplayPrefs().edit().putLong(buildResumeKey(), playPosition).commit();
            stopPlayer();
            finish();
        } else {
            if (sensorState.isLandscapeLocked()) {
                sensorState.unlockLandscape();
            } else {
                sensorState.switchToPortrait();
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            resumePlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onSwitchChanged(boolean video) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (video) {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    videoContainer.setVisibility(View.VISIBLE);
                } else {
                    if (chatWebView != null) {
                        chatWebView.loadUrl("javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    videoContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActionSelected(int action) {
        if (2 == action) {
            playWhenReady = true;
            resumePlayback();
        } else if (1 == action) {
            playWhenReady = true;
            reloadMedia();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackClicked() {
        getReplayPrefs().edit().putLong(buildResumeKey(), playPosition).commit();
        stopPlayer();
        finish();
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSwitchDocClick() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);
            onSwitchChanged(false);
            operationLayout.setVideoVisible(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);
            onSwitchChanged(true);
            operationLayout.setVideoVisible(true);
        }
    }

    @Override
    public void onZoomClick() {
        sensorState.toggleOrientation();
    }

    @Override
    public void onScrollProgress(float progressOffset) {
        playPosition = (long) (playPosition + progressOffset * 60.0F);
        if (playPosition < 0) {
            playPosition = 0;
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            if (playPosition > PlaybackPlayer.getInstance().getMediaPlayer().getDuration()) {
                playPosition = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
            }
            String scrollDur = TimeFormatter2.formatDuration(playPosition);
            String sumDur = TimeFormatter2.formatDuration(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
            PlaybackPlayer.getInstance().getMediaPlayer().seekTo(playPosition);
            operationLayout.setScrollTime(scrollDur + "/" + sumDur)
                    .setCurrentTime(playPosition)
                    .setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
    }

    @Override
    public void onSpeedSelected(float speed) {
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().setSpeed(speed);
        }
    }

    @Override
    public void onShareClick() {
        if (rkParams == null) {
            return;
        }
        new RkSharePopup(this, rkParams.getShareParams()).show();
    }

    @Override
    public void onSeekTo(long position) {
        if (PlaybackPlayer.getInstance().isPlayerCreated()
                && !PlaybackPlayer.getInstance().getMediaPlayer().isPlaying()
                && PlaybackPlayer.getInstance().getMediaPlayer().getDuration() - position < 500) {
            playPosition = 0;
        } else {
            playPosition = position;
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().seekTo(position);
            operationLayout.setCurrentTime(position).setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
    }

    @Override
    public void onVideoVisibleChanged(boolean isVisible) {
        if (docContainer.getChildAt(0) instanceof WebView) {
            onSwitchChanged(true);
            videoContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);
            onSwitchChanged(true);
            videoContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDanmakuToggled(boolean open) {

    }

    @Override
    public void onUrlChanged(String recmUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (docWebView != null) {
                    docWebView.loadUrl("javascript:" + "onMsgRecive('" + escapeJsString(recmUrl) + "')");
                }
            }
        });
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onError(String jsonInfo) {

    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        resumePlayback();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseChatWebView();
        releaseDocWebView();
        delayHandler.removeCallbacksAndMessages(null);
        PlaybackPlayer.getInstance().removeListener(playerListener);
        PlaybackPlayer.getInstance().reset();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Order matters. parseIntent fills the params, title, URLs and screen sizes that initView
     * reads. initPlayer in bindPlayerListener runs before requestPermissions, whose result starts
     * the source only once the player exists.
     */
    private void init() {
        parseIntent();
        initView();
        setupListeners();
        bindPlayerListener();
        requestPermissions();
    }

    /**
     * initVideoView must run before initVideoContainer. The first puts videoTexture into the main
     * area and the second puts docWebView into the floating window, which sets the starting layout
     * of video in the main area and document floating.
     */
    private void initView() {
        rloDoc = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);
        initVideoView();
        loadingBar = findViewById(R.id.pb_loading);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        operationLayout.setCourseName(courseTitle).setVideoToggleVisible(true).setSwitchDocVisible(true);
        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);
        initChatWebView();
        initVideoContainer();
    }

    /**
     * Local replay needs two permission results. They are gathered in a list, and only after both
     * have arrived is the file started. A storage-only denial shows no toast. Remote replay asks
     * only for the camera and starts the recorded stream URL when it is granted.
     */
    private void requestPermissions() {
        if (isLocal) {
            List<Boolean> results = new ArrayList<>(3);
            permissionHelper.requestEach(new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE})
                    .subscribe(result -> {
                        results.add(result.granted);
                        // requestEach reports each permission separately, so the check waits for
                        // the second result. Clearing the list lets a later round of the same two
                        // results be judged alone.
                        if (results.size() == 2) {
                            if (results.get(0) && results.get(1)) {
                                // The file path is a folder, and the video file inside it is named
                                // after that folder with an .mp4 suffix; see buildLocalFileName.
                                startPlayerSource(localParams.getFilePath() + buildLocalFileName(localParams.getFilePath()));
                            } else {
                                if (!results.get(0)) {
                                    CxToast.makeText(Rk46LiveReplayActivity.this, R.string.public_permission_camera).show();
                                }
                            }
                            results.clear();
                        }
                    });
        } else {
            permissionHelper.requestEach(new String[]{Manifest.permission.CAMERA})
                    .subscribe(result -> {
                        if (result.granted) {
                            startPlayerSource(liveParams.getM3u8_record_url());
                        } else {
                            CxToast.makeText(Rk46LiveReplayActivity.this, R.string.public_permission_camera).show();
                        }
                    });
        }

    }

    /**
     * Does nothing for an empty source or before the player is created. A local path is set as a
     * Uri data source, and a remote one goes through PlaybackPlayer.loadSource. Preparation is
     * asynchronous; playback begins later in onPrepared. The playing flag is set here so
     * resumePlayback will start the player. Any exception is only logged.
     */
    private void startPlayerSource(String source) {
        try {
            if (!TextUtils.isEmpty(source) && PlaybackPlayer.getInstance().isPlayerCreated()) {
                if (isLocal) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setDataSource(this, Uri.parse(source));
                } else {
                    PlaybackPlayer.getInstance().loadSource(source);
                }
                PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
                PlaybackPlayer.getInstance().setPlaying(true);
            }
        } catch (Exception e) {
            LogFacade.getInstance().e("live_tag", null, e);
        }
    }

    /**
     * Reads the launch extras. A local launch builds file URLs under the download folder. A remote
     * launch reads rk_params and live_params and builds the playback URL with user info. Both
     * paths then load the saved resume position and measure the screen.
     */
    private void parseIntent() {
        permissionHelper = new PermissionRequester(this);
        isLocal = getIntent().getBooleanExtra(IS_LOCAL_EXTRA, false);
        if (isLocal) {
            localParams = getIntent().getParcelableExtra(LOCAL_PARAMS_EXTRA);
            replayUrl = "file://" + localParams.getFilePath() + "/index.html";
            courseTitle = localParams.getCourseName();
            courseId = localParams.getCourseId();
            chapterId = localParams.getChapterId();
        } else {
            rkParams = getIntent().getParcelableExtra("rk_params");
            liveParams = getIntent().getParcelableExtra("live_params");
            courseId = rkParams.getCourseId();
            chapterId = rkParams.getChapterId();
            replayUrl = buildPlaybackUrl();
            courseTitle = liveParams.getTopic();
        }
        // The stored value for this account, course and chapter, or 0 when none was saved, becomes
        // the seek target for onPrepared.
        resumePosition = getReplayPrefs().getLong(buildResumeKey(), 0);
        computeScreenSize();
    }

    /**
     * Builds the chat WebView on the application context, enables JavaScript and DOM storage, and
     * extends the user agent. It exposes jsBridge as window.bridge and loads replayUrl into
     * chatContainer at full size.
     */
    private void initChatWebView() {
        chatContainer = findViewById(R.id.chat_container);
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setSavePassword(false);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String useragent = chatWebView.getSettings().getUserAgentString();
        // The secure user agent suffix is appended to the default string, and the whole string is
        // then encoded by UserAgentHelper before it is set.
        String latestUserAgent = useragent + UserAgentHelper.getSecureUserAgent();
        chatWebView.getSettings()
                .setUserAgentString(UserAgentHelper.encodeUserAgent(latestUserAgent));
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setUseWideViewPort(true);
        chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        chatWebView.getSettings().setSavePassword(false);
        WebViewClient urlWebC = new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (chatWebView != null) {
                    chatWebView.loadUrl("javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (AppInfo2.isDebugBuild() || AppInfo2.isTestBuild()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        };
        chatWebView.setWebViewClient(urlWebC);
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
        String url = replayUrl;
        if (chatWebView != null) {
            chatWebView.loadUrl(url);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(params);
        chatContainer.addView(chatWebView);
    }

    /**
     * Builds the document WebView like the chat one, but it also lets scripts open windows. A
     * local replay loads share.html from the download folder. A remote replay loads the share page
     * derived from replayUrl by buildShareUrl.
     */
    private void initDocWebView() {
        docWebView = new WebView(getApplicationContext());
        docWebView.getSettings().setJavaScriptEnabled(true);
        docWebView.getSettings().setSavePassword(false);
        docWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String useragent = docWebView.getSettings().getUserAgentString();
        String latestUserAgent = useragent + UserAgentHelper.getSecureUserAgent();
        docWebView.getSettings()
                .setUserAgentString(UserAgentHelper.encodeUserAgent(latestUserAgent));
        docWebView.getSettings().setUseWideViewPort(true);
        docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        WebViewClient urlWebC = new RenderGoneWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (AppInfo2.isDebugBuild() || AppInfo2.isTestBuild()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        };
        docWebView.setWebViewClient(urlWebC);
        docWebView.addJavascriptInterface(jsBridge, "bridge");
        if (isLocal) {
            String url = "file://" + localParams.getFilePath() + "/share.html";
            if (docWebView != null) {
                docWebView.loadUrl(url);
            }
        } else {
            String url = buildShareUrl(replayUrl);
            if (docWebView != null) {
                docWebView.loadUrl(url);
            }
        }
    }

    /**
     * The video surface starts in the main area, which is made videoHeight tall. For a
     * 1080-pixel-wide screen that is 607 pixels.
     */
    private void initVideoView() {
        videoTexture = new TextureView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        docContainer.addView(videoTexture, params);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        rloDoc.setLayoutParams(layoutParams);
    }

    /**
     * Puts the document into the floating window, which stays invisible at first. The 300 ms delay
     * lets the container be laid out, so getWidth and getHeight are no longer 0 when the drag
     * margins are computed.
     */
    private void initVideoContainer() {
        videoContainer = findViewById(R.id.video_container);
        initDocWebView();
        videoContainer.getBgContainer().addView(docWebView);
        videoContainer.setVisibility(View.INVISIBLE);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: screen 1080x2340, container 360x203, videoHeight 607, top inset 80. The
                // first value is 1080-360=720 and the last is 2340-80-607-203=1450, so the window
                // stays below the main area and above the bottom edge.
                videoContainer.setDragMargins(screenWidth - videoContainer.getWidth(),
                        videoHeight,
                        0,
                        screenHeight - windowInsets.top - videoHeight - videoContainer.getHeight());
                videoContainer.setVisibility(View.INVISIBLE);
            }
        }, 300);
    }

    /**
     * Wires the JavaScript bridge, the control and toast callbacks, the texture surface and the
     * floating-window tap. A tap on the floating window swaps the two views.
     */
    private void setupListeners() {
        jsBridge.bindListener(this, getWeakHandler());
        operationLayout.setOnRkReplayOperationListener(this);
        toastLayout.setOnRkToastListener(this);
        videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // A Surface is created only once per texture and handed to the player when the
                // player exists. softResetPlayer later attaches the same replaySurface again.
                if (replaySurface == null) {
                    replaySurface = new Surface(surfaceTexture);
                    if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().setSurface(replaySurface);
                        PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    if (PlaybackPlayer.getInstance().getMediaPlayer().isPlaying()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setSurface(null);
                }
                if (replaySurface != null) {
                    replaySurface.release();
                    replaySurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        videoContainer.setOnDragClickListener(new RkDragContainer.OnDragClickListener() {
            @Override
            public void onDragClick() {
                swapVideoAndDoc();
            }
        });
    }

    /**
     * Same swap as onSwitchDocClick, run when the floating window is tapped. It relies on each
     * container holding exactly one child at index 0.
     */
    private void swapVideoAndDoc() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);
            onSwitchChanged(true);
            operationLayout.setVideoVisible(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);
            onSwitchChanged(true);
            operationLayout.setVideoVisible(true);
        }
    }

    /**
     * initPlayer creates or binds the shared media player. The listener added here is removed in
     * onDestroy.
     */
    private void bindPlayerListener() {
        PlaybackPlayer.getInstance().initPlayer(this);
        PlaybackPlayer.getInstance().addListener(playerListener);
    }

    /**
     * The main area uses a 16:9 box at full screen width. For example, 1080 * 9 / 16 = 607.5,
     * which is cast down to 607.
     */
    private void computeScreenSize() {
        screenWidth = ScreenUtil.getScreenSize(this)
                .getWidth();
        screenHeight = ScreenUtil.getScreenSize(this).getHeight();
        videoHeight = (int) (screenWidth * 9f / 16f);
    }

    /**
     * Starts the media only when the shared player is flagged as playing, then seeks to
     * playPosition. A playPosition of 0, such as after reaching the end, restarts from the
     * beginning. It then sets the controls to playing and restarts the once-a-second progress
     * updates.
     */
    private void resumePlayback() {
        if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPlaying()) {
            PlaybackPlayer.getInstance().getMediaPlayer().start();
        }
        if (playPosition > 0) {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(playPosition);
            }
        } else {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(0);
            }
        }
        operationLayout.setPlaying(true);
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            operationLayout.setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
        schedulePlaybackUpdate();
    }

    /**
     * pausePlayback stores the current position in playPosition and resumePosition. onBack and
     * onBackClicked persist that value, and onPrepared seeks to it.
     */
    private void pausePlayback() {
        if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPlaying()) {
            PlaybackPlayer.getInstance().getMediaPlayer().pause();
        }
        operationLayout.setPlaying(false);
        // Within 500 ms of the end, the bar is filled to the full duration and the position is
        // reset, so the next resume replays from the start. For example, a duration of 120000 ms
        // and a position of 119700 ms leave 300 ms.
        if (PlaybackPlayer.getInstance().isPlayerCreated()
                && !PlaybackPlayer.getInstance().getMediaPlayer().isPlaying()
                && PlaybackPlayer.getInstance().getMediaPlayer().getDuration() - PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition() < 500) {
            operationLayout.setCurrentTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
            playPosition = 0;
        } else {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                playPosition = PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();
            }
        }
        resumePosition = playPosition;
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            operationLayout.setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
        stopProgressUpdates();
    }

    /**
     * Each run removes any pending tick, so only one chain of updates exists. It stops everything
     * when playback is within 500 ms of the end. Otherwise it records the position, updates the
     * bar and posts itself again after one second.
     */
    private void schedulePlaybackUpdate() {
        handler.removeCallbacks(progressTicker);
        if (PlaybackPlayer.getInstance().isPlaying() && PlaybackPlayer.getInstance().isPlayerCreated()
                && (PlaybackPlayer.getInstance().getMediaPlayer().getDuration() > 0)
                && PlaybackPlayer.getInstance().getMediaPlayer().getDuration() - PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition() < 500) {
            pausePlayback();
            return;
        } else {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                long position = PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();
                long duration = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
                // Zero readings, before the first frame or before the duration is known, are
                // skipped so a saved position is not overwritten with 0.
                if (position > 0 && duration > 0) {
                    playPosition = position;
                    resumePosition = playPosition;
                    operationLayout.setCurrentTime(position)
                            .setEndTime(duration);
                    if (chatWebView != null) {
                        // The chat page gets whole seconds. Integer division turns a position of
                        // 65432 ms and a duration of 3600000 ms into '65' and '3600'.
                        chatWebView.loadUrl("javascript:" +
                                "onPlaybackTurnseqCallback('" + position / 1000 +
                                "', '" + duration / 1000 + "')");
                    }
                }
            }
        }
        handler.postDelayed(progressTicker, 1000);
    }

    private void stopProgressUpdates() {
        handler.removeCallbacks(progressTicker);
    }

    private void onCompletion() {
    }

    /**
     * Called through the listener once prepareAsync finishes. It marks the player prepared,
     * records the video size and seeks to resumePosition when that is positive. It starts playback
     * only if playWhenReady allows it, and hides the loading bar in every case.
     */
    private void onPrepared() {
        PlaybackPlayer.getInstance().setPrepared(true);
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().setVideoWidth(PlaybackPlayer.getInstance().getMediaPlayer().getVideoWidth());
            PlaybackPlayer.getInstance().setVideoHeight(PlaybackPlayer.getInstance().getMediaPlayer().getVideoHeight());
            PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
            if (resumePosition > 0) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(resumePosition);
            }
            if (playWhenReady) {
                PlaybackPlayer.getInstance().getMediaPlayer().start();
            } else {
                if (PlaybackPlayer.getInstance().isPlaying()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().pause();
                }
            }
        }
        loadingBar.setVisibility(View.GONE);
    }

    private void onBufferingStart() {
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void onBufferingEnd() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Ignores non-positive sizes and sizes equal to the stored ones. Otherwise it stores the size
     * reported by the player and reapplies the scaling mode.
     */
    private void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        if ((width > 0 && height > 0)) {
            if (width == PlaybackPlayer.getInstance().getVideoWidth() &&
                    height == PlaybackPlayer.getInstance().getVideoHeight()) {
                return;
            }
            PlaybackPlayer.getInstance().setVideoWidth(mp.getVideoWidth());
            PlaybackPlayer.getInstance().setVideoHeight(mp.getVideoHeight());
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
            }
        }
    }

    /**
     * Error codes -10002 and -10004 show a connection error toast with the code appended, for
     * example "(-10004)", plus a reload action, and leave the player as it is. Every other error
     * soft resets the player.
     */
    private void onError(int errorCode, int extra) {
        if (errorCode == -10002 ||
                errorCode == -10004) {
            toastLayout.setContent(getResources().getString(R.string.cc_connect_error) + "(" + errorCode + ")")
                    .setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            return;
        }
        softResetPlayer();
    }

    /**
     * Player-initiated reload: shows the loading bar and reloads the same data source in accurate
     * mode. onReloadSucceeded hides the bar again.
     */
    private void onReload() {
        loadingBar.setVisibility(View.VISIBLE);
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().reload(
                    PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(),
                    false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    private void onReloadSucceeded() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Toast-initiated reload of the current data source in accurate mode, used by action 1 in
     * onActionSelected.
     */
    private void reloadMedia() {
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().reload(
                    PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(),
                    false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    /**
     * Resets the player, sets the data source it reports back as the new source and prepares
     * again. It then reattaches the current Surface so video keeps rendering. onPrepared will seek
     * and start as usual. An IOException is printed.
     */
    private void softResetPlayer() {
        try {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().softReset();
                PlaybackPlayer.getInstance().getMediaPlayer().setDataSource(
                        PlaybackPlayer.getInstance().getMediaPlayer().getDataSource());
                PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
                if (replaySurface != null) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setSurface(replaySurface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the protocol and host of the playback URL and points at /js/share.html there. Any
     * port, path and query are dropped. A malformed or empty URL throws, and an empty string is
     * returned.
     */
    private String buildShareUrl(String playbackUrl){
        String shareUrl = "";
        try {
            URL url = new URL(playbackUrl);
            shareUrl = url.getProtocol() + "://" + url.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareUrl;
    }

    /**
     * Adds the user info to the playback URL. Any fragment is set aside first and put back at the
     * end. With no query, "?info=..." is appended. An existing parameter starting with "info=" is
     * replaced in place. Otherwise "&info=..." is appended. Example: a query of a=1&info=old with
     * fragment #x becomes a=1&info=NEW followed by #x.
     */
    private String buildPlaybackUrl(){
        String playbackUrl = liveParams.getPlayback_url();
        if (StringUtils3.isEmpty(playbackUrl)) {
            return "";
        }
        String newUrl;
        try {
            String fragment = "";
            int hashIndex = playbackUrl.indexOf('#');
            if (hashIndex >= 0) {
                fragment = playbackUrl.substring(hashIndex);
                playbackUrl = playbackUrl.substring(0, hashIndex);
            }
            URL url = new URL(playbackUrl);
            String originQuery = url.getQuery();
            if (StringUtils3.isEmpty(originQuery)) {
                newUrl = playbackUrl;
                newUrl += "?info=" + buildUserInfoParam();
            } else {
                StringBuilder param = new StringBuilder();
                boolean isReplace = false;
                // Each parameter is copied with a trailing '&', and the last '&' is cut off when
                // the URL is rebuilt. Only parameters that begin with "info=" count; "userinfo=x"
                // is kept as it is.
                for (String item : originQuery.split("&")) {
                    if (item.indexOf("info=") == 0) {
                        isReplace = true;
                        param.append("info=")
                                .append(buildUserInfoParam())
                                .append("&");
                    } else {
                        param.append(item).append("&");
                    }
                }
                if (isReplace) {
                    newUrl = playbackUrl.split("\\?")[0];
                    newUrl += "?" + param.substring(0, param.length() - 1);
                } else {
                    newUrl = playbackUrl;
                    newUrl += "&info=" + buildUserInfoParam();
                }
            }
            return newUrl + fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns the last path segment, together with its leading slash, into the file name. For
     * example, "/a/b/lesson" gives "/lesson.mp4", so the full path is "/a/b/lesson/lesson.mp4". A
     * path ending in '/' gives "/.mp4", and a path without '/' gives "".
     */
    private String buildLocalFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int lastIndex = filePath.lastIndexOf("/");
        if (lastIndex < 0) {
            return "";
        }
        return filePath.substring(lastIndex) + ".mp4";
    }

    /**
     * Builds the info query value from the current account's uid, name and avatar. Any failure
     * returns an empty string, so the URL still carries "info=" with no value.
     */
    private String buildUserInfoParam() {
        String info = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", AccountManager.getInstance().getAccount().getUid());
            jsonObject.put("name", AccountManager.getInstance().getAccount().getName());
            jsonObject.put("avatar", AccountManager.getInstance().getAccount().getPic());
            // The account uid, name and avatar are sent as Base64 JSON, without line breaks.
            info = URLEncoder.encode(Base64.encodeToString(jsonObject.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * One saved position per account, course and chapter, joined with '_'. Null ids are
     * concatenated as the text "null".
     */
    private String buildResumeKey() {
        return SP_KEY_PREFIX + AccountManager.getInstance()
                .getAccount()
                .getPuid() + "_" + courseId + "_" + chapterId;
    }

    /**
     * Opens the preferences file on first use and caches it for later reads and writes.
     */
    private SharedPreferences getReplayPrefs() {
        if (replayPrefs == null) {
            replayPrefs = getSharedPreferences(REPLAY_PREFS_NAME, Context.MODE_PRIVATE);
        }
        return replayPrefs;
    }

    /**
     * Pads the window for system bars and keeps windowInsets current. The drag margin calculations
     * read that field later instead of querying insets each time.
     */
    private void setSystemUI() {
        applyInsets(getWindow().getDecorView());
        getInsetsLiveData().observe(this, new Observer<InsetsProvider.Insets2>() {
            @Override
            public void onChanged(@Nullable Insets2 insets) {
                windowInsets.set(insets.rect);
            }
        });
    }

    /**
     * Switches to the landscape layout. The document goes into the main area, filling the screen,
     * and the video into the floating window, while chat is hidden. When the video is in the main
     * area, the views are swapped only if both containers have a child; otherwise the method
     * returns before updating the controls.
     */
    private void enterLargeMode() {
        windowStyle = WindowStyle.LARGE;
        // In landscape the portrait height becomes the width and vice versa.
        int landscapeWidth = this.screenHeight;
        int landscapeHeight = this.screenWidth;
        if (docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rloDoc.setLayoutParams(layoutParams);
            onSwitchChanged(true);
            // Margins use the landscape size with 20 dp side and 50 dp vertical gaps. For example,
            // a 2340x1080 landscape screen with a 360x203 window, a top inset of 80, 20 dp=60 px
            // and 50 dp=150 px gives 2340-360-60=1920 and 1080-80-203-150=647.
            videoContainer.setDragMargins(
                    (int) (landscapeWidth - videoContainer.getWidth() - DimensionUtils.dpToPx(this, 20)),
                    (int) (landscapeHeight - windowInsets.top - videoContainer.getHeight() - DimensionUtils.dpToPx(this, 50)),
                    (int) DimensionUtils.dpToPx(this, 20),
                    (int) DimensionUtils.dpToPx(this, 50));
            chatContainer.setVisibility(View.GONE);
        } else {
            if (docContainer.getChildCount() > 0 && videoContainer.getBgContainer().getChildCount() > 0) {
                docContainer.removeViewAt(0);
                videoContainer.getBgContainer().removeViewAt(0);
                docContainer.addView(docWebView);
                videoContainer.getBgContainer().addView(videoTexture);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rloDoc.setLayoutParams(layoutParams);
                onSwitchChanged(true);
                videoContainer.setDragMargins(
                        (int) (landscapeWidth - videoContainer.getWidth() - DimensionUtils.dpToPx(this, 20)),
                        (int) (landscapeHeight - windowInsets.top - videoContainer.getHeight() - DimensionUtils.dpToPx(this, 50)),
                        (int) DimensionUtils.dpToPx(this, 20),
                        (int) DimensionUtils.dpToPx(this, 50));
                chatContainer.setVisibility(View.GONE);
            } else {
                return;
            }
        }
        // Zoom and document switching are hidden in landscape; exitLargeMode shows them again.
        operationLayout.setDanmakuVisible(false)
                .setZoomVisible(false)
                .setSwitchDocVisible(false)
                .setVideoToggleVisible(true)
                .setVideoVisible(true);
    }

    /**
     * Returns to the portrait layout. The video goes back into the main area at videoHeight, the
     * document into the floating window, and chat becomes visible. The drag margins are set the
     * same way as in initVideoContainer.
     */
    private void exitLargeMode() {
        windowStyle = WindowStyle.NORMAL;
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        if (docContainer.getChildAt(0) instanceof WebView) {
            if (docContainer.getChildCount() > 0 && videoContainer.getBgContainer().getChildCount() > 0) {
                docContainer.removeViewAt(0);
                videoContainer.getBgContainer().removeViewAt(0);
                docContainer.addView(videoTexture);
                videoContainer.getBgContainer().addView(docWebView);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
                rloDoc.setLayoutParams(layoutParams);
                onSwitchChanged(false);
                chatContainer.setVisibility(View.VISIBLE);
                videoContainer.setDragMargins(
                        screenWidth - videoContainer.getWidth(),
                        videoHeight,
                        0,
                        (screenHeight - windowInsets.top - videoHeight - videoContainer.getHeight()));
            } else {
                return;
            }
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            rloDoc.setLayoutParams(layoutParams);
            onSwitchChanged(false);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragMargins(
                    screenWidth - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    (screenHeight - windowInsets.top - videoHeight - videoContainer.getHeight()));
        }
        operationLayout.setDanmakuVisible(false)
                .setZoomVisible(true)
                .setSwitchDocVisible(true)
                .setVideoToggleVisible(true)
                .setVideoVisible(true);
    }

    /**
     * Clears the shared player's playing and prepared flags before stopping it. A later
     * resumePlayback then will not restart it, and onNetworkChanged will not soft reset it.
     */
    private void stopPlayer() {
        PlaybackPlayer.getInstance().setPlaying(false);
        PlaybackPlayer.getInstance().setPrepared(false);
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().stop();
        }
    }

    /**
     * Blanks the page, detaches the view from its parent and destroys it. Setting the field to
     * null makes the null checks in onSwitchChanged and schedulePlaybackUpdate skip the page
     * afterwards.
     */
    private void releaseChatWebView() {
        if (chatWebView != null) {
            chatWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            chatWebView.clearHistory();
            ViewParent parent = chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    /**
     * Same teardown for the document page. The view may sit in either container, so it is removed
     * from whichever parent it has.
     */
    private void releaseDocWebView() {
        if (docWebView != null) {
            docWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            docWebView.clearHistory();
            ViewParent parent = docWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }

    /**
     * Each run calls schedulePlaybackUpdate, which posts this runnable again after one second
     * until pausePlayback or stopProgressUpdates removes it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            schedulePlaybackUpdate();
        }
    };

    /**
     * Passes the shared player's callbacks on to this activity's private handlers. It is
     * registered in bindPlayerListener and removed in onDestroy.
     */
    private class PlayerListener implements LivePlayerListener {
        @Override
        public void onCompletion() {
            Rk46LiveReplayActivity.this.onCompletion();
        }

        @Override
        public void onPrepared() {
            Rk46LiveReplayActivity.this.onPrepared();
        }

        @Override
        public void onError(int errorCode, int extra) {
            Rk46LiveReplayActivity.this.onError(errorCode, extra);
        }

        @Override
        public void onBufferingStart() {
            Rk46LiveReplayActivity.this.onBufferingStart();
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            Rk46LiveReplayActivity.this.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        }

        @Override
        public void onBufferingEnd() {
            Rk46LiveReplayActivity.this.onBufferingEnd();
        }

        @Override
        public void onReload() {
            Rk46LiveReplayActivity.this.onReload();
        }

        @Override
        public void onReloadSucceeded() {
            Rk46LiveReplayActivity.this.onReloadSucceeded();
        }
    }
}
