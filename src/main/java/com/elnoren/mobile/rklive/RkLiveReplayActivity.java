/*
 * Plays a recorded live session from the shared PlaybackPlayer onto a TextureView, beside a chat
 * WebView loaded from a fetched viewer URL and a document WebView on that URL's origin. init runs
 * a fixed sequence: read extras and funconfig, build and wire views, create the player and set its
 * source, then request the viewer URL, live info and resume position. replayProgress holds the
 * resume point, while playPosition is a one-shot seek used once the player prepares. A one-second
 * tick updates the controls, the chat clock and job completion, and 30-second loops send
 * heartbeats and watch records. Rotation moves views between the main and floating containers.
 */
package com.elnoren.mobile.rklive;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.PlaybackPlayer;
import com.elnoren.mobile.live.WindowStyle;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import com.gartetor.util.StringUtils3;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import appinfo.AppInfo2;
import app.config.DomainConfig;
import app.course.LiveParamsHolder;
import app.util4.HashUtil;
import app.content.GsonHolder;
import live.LiveService2;
import api.LiveApi;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.network.UserAgentHelper;
import web.launcher.WebBridgeManager;
import app.webview2.RenderGoneWebViewClient;

import java.io.IOException;
import java.net.URL;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the operation bar, toast and live callback interfaces, so all three dispatch straight
 * into this activity; the annotation pairs with the tracing calls in the lifecycle methods.
 */
@NBSInstrumented
public class RkLiveReplayActivity extends RkBaseLiveActivity
        implements LiveCallback, RkReplayOperationLayout.RkReplayOperationListener, RkToastLayout.ToastActionListener {


    /**
     * Starts empty and is filled by onViewerUrlLoaded; isViewerHost and buildShareUrl derive a
     * host from it, and onShareClick copies it into liveParams.
     */
    public String viewerUrl = "";
    public LiveParams liveParams;
    public int statusBarHeight;
    /**
     * Replaced by measureScreen with a 16:9 height for the screen width, e.g. a width of 1080
     * gives 1080 * 9 / 16 = 607 after truncation to int.
     */
    public int videoHeight = 600;
    public int screenWidth, screenHeight;
    public String title;
    /**
     * replayProgress is the millisecond resume point that startPlayback and onPrepared seek to,
     * kept current by pausePlayback, the tick and scrubbing; playPosition is a separate one-shot
     * target from onVideoStartTimeLoaded, cleared once its seek is issued.
     */
    public long replayProgress, playPosition;
    /**
     * The server watch moment converted from seconds to milliseconds in onLiveParamsLoaded; a
     * fallback resume point for job replays.
     */
    public long watchMomentMs;

    //ui
    public RelativeLayout docContainer;
    public TextureView videoTexture;
    public Surface videoSurface;
    public ProgressBar loadingBar;
    public RelativeLayout chatContainer;
    public WebView chatWebView;
    public RkToastLayout toastLayout;
    public RkDragContainer videoContainer;
    public WebView docWebView;
    public RelativeLayout docLayout;
    public RkReloadLayout docReloadLayout, chatReloadLayout;
    public RkReplayOperationLayout operationLayout;

    /**
     * Records which layout the orientation callbacks last applied; onBack and the enter callbacks
     * read it to choose between finishing, rotating or skipping a relayout.
     */
    public WindowStyle windowStyle = WindowStyle.NORMAL;
    /**
     * Fraction of the duration that must be reached before updatePlaybackProgress tries
     * reportJobFinished; stays 0.9 unless loadFunConfig accepts a verified rt value.
     */
    public double progressRatio = 0.9D;
    /**
     * Set from the funconfig isjob flag; it hides the seek bar, swallows progress-bar touches,
     * makes onSeekTo and scrubbing leave the position alone, and enables the job and watch-record
     * reports.
     */
    public boolean isJobReplay;

    public final LivePlayerListener playerCallback = new PlayerCallback();
    public final JsBridge jsBridge = new JsBridge();
    /**
     * playbackHandler carries the one-second progress tick, hideHandler the pending heartbeat,
     * pollHandler the pending watch record and uiHandler the delayed drag-container layout; each
     * is cleared separately.
     */
    public final Handler playbackHandler = new Handler();
    public final Handler hideHandler = new Handler();
    public final Handler pollHandler = new Handler();
    public final Handler uiHandler = new Handler();
    /**
     * Posted on hideHandler 30 seconds after each heartbeat result, forming a loop that
     * pausePlayback and onDestroy break by clearing hideHandler.
     */
    public final Runnable heartbeatRunnable = () -> reportPlayProgress();
    public final PlaybackTicker tickRunnable = new PlaybackTicker();
    /**
     * Set when the user leaves through onBack, so a later pass through the end-of-replay branch of
     * pausePlayback skips reportJobFinished.
     */
    public boolean replayEnded = false;
    /**
     * Read by onPrepared to decide between starting and pausing the prepared player; cleared while
     * offline or on mobile data and set again when the user continues or Wi-Fi returns.
     */
    public boolean autoPlay = true;

    @Override
    public void onBackClicked() {
        // Unlike onBack, this exits without storing a jump time and whatever the window style.
        stopPlayback();
        finish();
    }

    @Override
    public void onSwitchChanged(boolean show) {
        // Posted to the UI thread because setViewerShowStatus changes view visibility and loads
        // script into the chat WebView.
        runOnUiThread(() -> setViewerShowStatus(show));
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onToolBarVisibilityChanged(boolean isPushOk) {

    }

    @Override
    public void onScrollProgress(float deltaX) {
        // Job replays cannot seek, so scrubbing only shows the player's own current and total
        // time.
        if (isJobReplay && PlaybackPlayer.getInstance().isPlayerCreated()) {
            String currentTime = TimeFormatter2.formatClock(PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition());
            String totalTime = TimeFormatter2.formatClock(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
            operationLayout.setScrollTime(currentTime + "/" + totalTime);
        } else {
            // Each unit of drag moves 60 ms, e.g. replayProgress 10000 with deltaX 2.5 becomes
            // 10150 after the compound assignment truncates to long; going below zero clamps to 0.
            replayProgress += deltaX * 60;
            if (replayProgress < 0) replayProgress = 0;
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // Clamped to the duration so the label and the seek never pass the end.
                if (replayProgress > PlaybackPlayer.getInstance().getMediaPlayer().getDuration()) {
                    replayProgress = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
                }
                String currentTime = TimeFormatter2.formatClock(replayProgress);
                String totalTime = TimeFormatter2.formatClock(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
                // Seeks at once while scrubbing, then moves the seek bar and refreshes the end
                // time along with the label.
                if (PlaybackPlayer.getInstance().isPlayerCreated())
                    PlaybackPlayer.getInstance().getMediaPlayer().seekTo(replayProgress, true);
                operationLayout.setScrollTime(currentTime + "/" + totalTime).setCurrentTime(replayProgress)
                        .setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    @Override
    public void onDanmakuToggled(boolean isDanmakuOn) {

    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public void onSpeedSelected(float speed) {
        // Before preparation, a speed change also starts prepareAsync, which leads to onPrepared.
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().setSpeed(speed);
            if (!PlaybackPlayer.getInstance().isPrepared()) {
                PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
            }
        }
    }

    @Override
    public void onBack() {
        // In the normal window back leaves: it marks the replay as ended, stores the current
        // position as this live's jump time for onVideoStartTimeLoaded to resume from, and stops
        // the shared player before finishing.
        if (windowStyle == WindowStyle.NORMAL) {
            replayEnded = true;
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                ReplayTimeStore.saveJumpTime(this,
                        liveParams.getLiveId(),
                        PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition());
            }
            stopPlayback();
            finish();
        } else {
            // In the large window back only rotates: an active landscape lock is released,
            // otherwise the screen switches to portrait.
            if (sensorState.isLandscapeLocked()) {
                sensorState.unlockLandscape();
            } else {
                sensorState.switchToPortrait();
            }
        }
    }

    @Override
    public void onZoomClick() {
        sensorState.toggleOrientation();
    }

    @Override
    public void onActionSelected(int operationAction) {
        // Action 2 resumes playback from replayProgress and action 1 reloads the current data
        // source; either way autoPlay is restored and the toast gives way to the controls.
        if (2 == operationAction) {
            autoPlay = true;
            startPlayback();
        } else if (1 == operationAction) {
            autoPlay = true;
            reloadPlayer();
        }
        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNetworkChanged(boolean isConnected, boolean isMobileNetwork) {
        super.onNetworkChanged(isConnected, isMobileNetwork);
        // Offline and mobile data both hide the controls, show a toast with a reload or continue
        // action, clear autoPlay and pause; Wi-Fi brings back the controls and playback.
        if (!isConnected) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_no_network).setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            autoPlay = false;
            pausePlayback();
        } else if (isMobileNetwork) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_is_wifi).setOperateText(R.string.cc_go_on);
            toastLayout.setVisibility(View.VISIBLE);
            autoPlay = false;
            pausePlayback();
        } else {
            operationLayout.setVisibility(View.VISIBLE);
            toastLayout.setVisibility(View.GONE);
            autoPlay = true;
            startPlayback();
            // A prepared player is soft reset and re-prepared from the same source, after which
            // onPrepared seeks back to replayProgress.
            if (PlaybackPlayer.getInstance().isPrepared()) {
                resetPlayer();
            }
        }
    }

    @Override
    public void onPortraitEntered() {
        super.onPortraitEntered();
        // The enter callbacks can repeat, so the layout is rebuilt only when the window style
        // actually changes.
        if (windowStyle == WindowStyle.NORMAL) {
            return;
        }
        switchToNormalWindow();
    }

    @Override
    public void onLandscapeEntered() {
        super.onLandscapeEntered();
        // Both landscape orientations share the large window.
        if (windowStyle == WindowStyle.LARGE) {
            return;
        }
        switchToLargeWindow();
    }

    @Override
    public void onReverseLandscapeEntered() {
        super.onReverseLandscapeEntered();
        if (windowStyle == WindowStyle.LARGE) {
            return;
        }
        switchToLargeWindow();
    }

    @Override
    public void onError(String jsonInfo) {

    }

    @Override
    public void onTitleChanged(String jsonInfo) {
        // Expects a JSON object whose option names a command and whose data is itself a JSON
        // string, e.g. option CLIENT_OPEN_URL with data holding webUrl; malformed JSON or an empty
        // option or data is ignored.
        JSONObject json = null;
        try {
            json = new JSONObject(jsonInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) return;
        String option = json.optString("option");
        if (StringUtils3.isEmpty(option)) return;
        String data = json.optString("data");
        if (StringUtils3.isEmpty(data)) return;
        handleJsCommand(option, data);
    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onSwitchDocClick() {
        // Whichever view sits first in docContainer decides the direction of the swap.
        View docChild = docContainer.getChildAt(0);
        // Both views are detached first because a view can have only one parent and addView throws
        // for a view that still has one.
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTexture.getParent() != null) {
            ((ViewGroup) videoTexture.getParent()).removeView(videoTexture);
        }
        // When the document was main, video takes the main slot and the floating container holding
        // the document is hidden; otherwise the document goes main and the floating video is
        // shown.
        if (docChild instanceof WebView) {
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);
            onSwitchChanged(false);
            operationLayout.setSwitchEnabled(true);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);
            onSwitchChanged(true);
            operationLayout.setSwitchEnabled(true);
        }
    }

    @Override
    public void onUrlChanged(String msg) {
        // Posted to the UI thread because evaluateJavascript must run on the WebView's thread.
        runOnUiThread(() -> postMessageToDoc(msg));
    }

    @Override
    public void onVideoVisibleChanged(boolean isVideoVisible) {
        // The same swap as onSwitchDocClick, but the floating container is first reported as shown
        // and then takes the visibility given by isVideoVisible.
        View docChild = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTexture.getParent() != null) {
            ((ViewGroup) videoTexture.getParent()).removeView(videoTexture);
        }
        if (docChild instanceof WebView) {
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);
        }
        onSwitchChanged(true);
        videoContainer.setVisibility(!isVideoVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSeekTo(long progress) {
        // Job replays ignore seek requests entirely.
        if (isJobReplay) {
            return;
        }
        // A paused player asked to seek within 500 ms of the end resets replayProgress to 0, so
        // the next startPlayback restarts from the beginning; e.g. duration 60000 and progress
        // 59600 leave 400. Otherwise progress becomes the resume point.
        if (PlaybackPlayer.getInstance().isPlayerCreated() &&
                !PlaybackPlayer.getInstance().getMediaPlayer().isPlaying() &&
                PlaybackPlayer.getInstance().getMediaPlayer().getDuration() > 0 &&
                PlaybackPlayer.getInstance().getMediaPlayer().getDuration() - progress < 500) {
            replayProgress = 0;
        } else {
            replayProgress = progress;
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().seekTo(progress, true);
            operationLayout.setCurrentTime(progress).setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
    }

    @Override
    public void onShareClick() {
        // Guests and a missing LiveParams cannot share; viewerUrl is copied in first so the
        // attachment carries the loaded URL, and source type 9 is passed as given.
        if (!AccountManager.getInstance().isGuest() && !isLiveMissing()) {
            liveParams.setViewerUrl(viewerUrl);
            Attachment attachment = ForwardAttachmentFactory.createLiveAttachment(liveParams, title);
            SourceData data = new SourceData();
            data.setSourceType(9);
            data.setChatAttachment(attachment);
            ForwardAttachmentFactory.startForwardSingle(this, data);
        }
    }

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches are handed to the gesture tracing before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the on-screen back control.
        onBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole replay; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_rk_replay);
        init();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // PlaybackPlayer is shared, so the listener is removed to stop it calling into this
        // destroyed activity and reset is then called on it; the handlers are cleared so no
        // delayed report, heartbeat or layout runs afterwards.
        super.onDestroy();
        releaseChatWebView();
        releaseDocWebView();
        uiHandler.removeCallbacksAndMessages(null);
        pollHandler.removeCallbacksAndMessages(null);
        cancelHideCallbacks();
        PlaybackPlayer.getInstance().removeListener(playerCallback);
        PlaybackPlayer.getInstance().reset();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Every resume restarts playback from replayProgress, which pausePlayback stored when the
        // activity paused.
        startPlayback();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    public final void init() {
        // Order matters: readIntentParams must come first because initView reads title and
        // isJobReplay and measureScreen sets videoHeight; views exist before bindViewListeners;
        // bindPlayerCallback creates the player that setVideoSource checks for; the requests come
        // last because their callbacks touch the WebViews and player.
        readIntentParams();
        initView();
        bindViewListeners();
        bindPlayerCallback();
        setVideoSource(liveParams.getDownUrl().getM3u8Url());
        loadViewerUrl();
        loadLiveParams();
        reportProgressNow();
        reportJobInfo();
    }

    public final void initView() {
        chatContainer = findViewById(R.id.chat_container);
        docLayout = findViewById(R.id.rlo_doc);
        docContainer = findViewById(R.id.doc_container);
        // docContainer is still empty here, so the document takes the main slot and docLayout gets
        // videoHeight.
        attachDocWebView();
        loadingBar = findViewById(R.id.pb_loading);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        // Job replays hide the seek bar; danmaku and push controls are always hidden.
        operationLayout.setCourseName(title).setDanmakuVisible(false).setPushVisible(false)
                .setSeekBarVisibility(isJobReplay ? View.GONE : View.VISIBLE);
        toastLayout = findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);
        attachChatWebView();
        initVideoTexture();
        docReloadLayout = findViewById(R.id.doc_reload_layout);
        docReloadLayout.setBackgroundResource(R.color.white);
        docReloadLayout.setVisibility(View.GONE);
        chatReloadLayout = findViewById(R.id.chat_reload_layout);
        chatReloadLayout.setBackgroundResource(R.color.color_474c59);
        chatReloadLayout.setVisibility(View.GONE);
    }

    public final boolean isLiveMissing() {
        return liveParams == null;
    }

    public final void initVideoTexture() {
        videoContainer = findViewById(R.id.video_container);
        // The TextureView is made in code, so its surface listener is attached later in
        // bindViewListeners.
        videoTexture = new TextureView(this);
        videoContainer.getBgContainer().removeAllViews();
        videoContainer.getBgContainer().addView(videoTexture);
        videoContainer.setVisibility(View.INVISIBLE);
        // The container stays invisible until layoutDragContainer runs 300 ms later, because the
        // margins there use its width and height.
        uiHandler.postDelayed(() -> RkLiveReplayActivity.this.layoutDragContainer(), 300);
    }

    public final void attachDocWebView() {
        initDocWebView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // An empty main container means the document owns it and docLayout is sized to
        // videoHeight; otherwise, as when reloadWebViews runs after a swap, the new document view
        // goes into the floating container.
        if (docContainer.getChildCount() == 0) {
            docContainer.removeAllViews();
            docContainer.addView(docWebView, lp);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(lp1);
        } else {
            videoContainer.getBgContainer().addView(docWebView, lp);
        }
    }

    public final void attachChatWebView() {
        initChatWebView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        chatWebView.setLayoutParams(lp);
        chatContainer.removeAllViews();
        chatContainer.addView(chatWebView);
    }

    /**
     * Builds the chat WebView: JavaScript on, the default user agent extended with the app suffix
     * and passed through escapeUserAgent, and jsBridge exposed to page script under the name
     * bridge.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initChatWebView() {
        chatWebView = new WebView(getApplicationContext());
        chatWebView.getSettings().setJavaScriptEnabled(true);
        chatWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        chatWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String ua = chatWebView.getSettings().getUserAgentString() + UserAgentHelper.getSecureUserAgent();
        chatWebView.getSettings().setUserAgentString(escapeUserAgent(ua));
        chatWebView.getSettings().setUseWideViewPort(true);
        chatWebView.getSettings().setLoadWithOverviewMode(true);
        chatWebView.getSettings().setDomStorageEnabled(true);
        chatWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        WebViewClient webViewClient = new RenderGoneWebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogFacade.createWriter().logger().d("rk", "直播回看聊天页面资源加载，url: " + url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogFacade.createWriter().logger().d("rk", "直播回看聊天页面加载结束，url：" + url);
                // After each load the chat page is told to run shareWhiteboard; the null check
                // covers a WebView already released.
                if (chatWebView != null) {
                    NBSWebLoadInstrument.loadUrl(chatWebView, "javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                LogFacade.createWriter().logger().d("rk", "直播回看聊天页面加载开始，url: " + url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(webView, request, error);
                StringBuilder logInfo = new StringBuilder();
                logInfo.append("直播回看：\n当前页面：聊天页面\n");
                StringBuilder errorInfo = new StringBuilder();
                // WebResourceError's code and description exist only from API 23, so below that
                // the log carries just the SDK version and request, and no reload overlay appears.
                int sdkVersion = Build.VERSION.SDK_INT;
                logInfo.append("sdk version: " + sdkVersion + "\n");
                if (sdkVersion >= 23) {
                    errorInfo.append("errorCode: ").append(error.getErrorCode()).append("\n")
                            .append("description: ").append(error.getDescription());
                }
                logInfo.append(errorInfo).append("\n").append(describeRequest(request));
                if (sdkVersion >= 23) {
                    forwardChatError("聊天页面出错：\n" + errorInfo + "\n" + request.getUrl());
                }
                LogFacade.createWriter().logger().e("rk", logInfo.toString());
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // A render-process crash always shows the chat reload overlay and logs the
                // account's puid.
                forwardChatError("聊天页面崩溃");
                LogFacade.createWriter().logger().log("直播回看聊天界面onRenderProcessGone，puid: " + AccountManager.getInstance().getAccount().getPuid());
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returns true in every case, so the WebView never navigates by itself: URLs on
                // the viewer URL's host are loaded explicitly and any other URL is dropped.
                if (isViewerHost(url)) {
                    NBSWebLoadInstrument.loadUrl(webView, url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (AppInfo2.isDebug() || AppInfo2.isTestBuild()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        };
        NBSWebLoadInstrument.setWebViewClient(chatWebView, webViewClient);
        chatWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String consoleInfo = describeConsoleMessage(consoleMessage);
                LogFacade.createWriter().logger().d("rk", "直播回看聊天页面控制台信息：" + consoleInfo);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                // Progress is logged only at multiples of 10, e.g. 30 or 100 but not 35.
                if (progress % 10 == 0) {
                    LogFacade.createWriter().logger().d("rk", "直播回看聊天页面加载进度：" + progress);
                }
            }
        });
        // The chat and document pages share one bridge instance.
        chatWebView.addJavascriptInterface(jsBridge, "bridge");
    }

    /**
     * Mirrors initChatWebView, except that the user agent goes through
     * UserAgentHelper.encodeUserAgent, nothing runs when a page finishes, and failures go to
     * showDocError.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void initDocWebView() {
        docWebView = new WebView(getApplicationContext());
        docWebView.getSettings().setJavaScriptEnabled(true);
        docWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        docWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        String ua = docWebView.getSettings().getUserAgentString() + UserAgentHelper.getSecureUserAgent();
        docWebView.getSettings().setUserAgentString(UserAgentHelper.encodeUserAgent(ua));
        docWebView.getSettings().setUseWideViewPort(true);
        docWebView.getSettings().setLoadWithOverviewMode(true);
        docWebView.getSettings().setDomStorageEnabled(true);
        docWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        WebViewClient webViewClient = new RenderGoneWebViewClient() {

            @Override
            public void onLoadResource(WebView webView, String url) {
                super.onLoadResource(webView, url);
                LogFacade.createWriter().logger().d("rk", "直播回看文档页面资源加载，url: " + url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogFacade.createWriter().logger().d("rk", "直播回看文档页面加载结束, url: " + url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                LogFacade.createWriter().logger().d("rk", "直播回看文档页面加载开始，url： " + url);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                StringBuilder logInfo = new StringBuilder();
                logInfo.append("直播回看: \n当前页面：文档页面\n");
                StringBuilder errorInfo = new StringBuilder();
                int sdkVersion = Build.VERSION.SDK_INT;
                logInfo.append("sdk version: " + sdkVersion + "\n");
                if (sdkVersion >= 23) {
                    errorInfo.append("errorCode: ").append(error.getErrorCode()).append("\n")
                            .append("description: ").append(error.getDescription());
                }
                logInfo.append(errorInfo).append("\n").append(describeRequest(request));
                if (sdkVersion >= 23) {
                    showDocError("文档页面出错: \n" + errorInfo + "\n" + request.getUrl());
                }
                LogFacade.createWriter().logger().e("rk", logInfo.toString());

            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                showDocError("文档页面崩溃");
                LogFacade.createWriter().logger().log("直播回看文档界面onRenderProcessGone，puid: " + AccountManager.getInstance().getAccount().getPuid());
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                if (isViewerHost(url)) {
                    NBSWebLoadInstrument.loadUrl(webView, url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (AppInfo2.isDebug() || AppInfo2.isTestBuild()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        };
        NBSWebLoadInstrument.setWebViewClient(docWebView, webViewClient);
        docWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String consoleInfo = describeConsoleMessage(consoleMessage);
                LogFacade.createWriter().logger().d("rk", "直播回看文档页面控制台信息：" + consoleInfo);
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (progress % 10 == 0) {
                    LogFacade.createWriter().logger().d("rk", "直播回看文档页面加载进度：" + progress);
                }
            }
        });
        docWebView.addJavascriptInterface(jsBridge, "bridge");
    }

    /**
     * Keeps printable ASCII as is and writes every other character as a four-digit unicode escape.
     */
    public final String escapeUserAgent(String userAgent) {
        StringBuffer buffer = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i < length; i++) {
            char charAt = userAgent.charAt(i);
            // Characters 0x20 to 0x7e are kept; anything else becomes a backslash, the letter u
            // and four lowercase hex digits, e.g. é (0xe9) becomes the six characters backslash,
            // u, 0, 0, e, 9.
            if (charAt > 0x1f && charAt < 0x7f) {
                buffer.append(charAt);
            } else {
                buffer.append(String.format("\\u%04x", Integer.valueOf(charAt)));
            }
        }
        return buffer.toString();
    }

    private boolean isViewerHost(String url) {
        try {
            // Compares hosts only, ignoring case, scheme, port and path; any URL that fails to
            // parse gives false.
            return new URL(url).getHost().equalsIgnoreCase(new URL(viewerUrl).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    public final String describeConsoleMessage(ConsoleMessage consoleMessage) {
        // A null message still yields a loggable string.
        if (consoleMessage == null) {
            return "控制台信息为空";
        }
        return "message: " + consoleMessage.message() + "\nsourceId: " + consoleMessage.sourceId() + "\nlineNumber: "
                + consoleMessage.lineNumber() + "\nlevel: " + consoleMessage.messageLevel();
    }

    public final String describeRequest(WebResourceRequest request) {
        StringBuilder builder = new StringBuilder();
        builder.append("request url: ");
        builder.append(request.getUrl());
        builder.append("\n");
        builder.append("request url method: ");
        builder.append(request.getMethod());
        builder.append("\n");
        builder.append("isForMainFrame: ");
        builder.append(request.isForMainFrame());
        builder.append("\n");
        // isRedirect exists only from API 24, so older devices log the first three fields.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.append("isRedirect: ");
            builder.append(request.isRedirect());
        }
        return builder.toString();
    }

    public final void forwardChatError(String errorInfo) {
        // Each error is appended to the text already in the overlay, so repeated failures
        // accumulate; the overlay covers the bottom screenHeight - videoHeight pixels, e.g. 2340 -
        // 607 = 1733.
        String info = chatReloadLayout.getErrorInfo() + "\n" + errorInfo;
        chatReloadLayout.setErrorInfo(info);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight - videoHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        chatReloadLayout.setLayoutParams(lp);
        chatReloadLayout.setVisibility(View.VISIBLE);
    }

    public final void showDocError(String errorInfo) {
        // The document overlay is pinned to the top and sized to videoHeight, the document area in
        // the normal window.
        String info = docReloadLayout.getErrorInfo() + "\n" + errorInfo;
        docReloadLayout.setErrorInfo(info);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        docReloadLayout.setLayoutParams(lp);
        docReloadLayout.setVisibility(View.VISIBLE);
    }

    public final void bindViewListeners() {
        jsBridge.bindListener(this, getWeakHandler());
        operationLayout.setOnVideoProgressTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for job replays consumes progress-bar touches so the seek bar
                // cannot be dragged; ordinary replays return false and let the bar handle them.
                return isJobReplay;
            }
        });
        operationLayout.setOnRkReplayOperationListener(this);

        toastLayout.setOnRkToastListener(this);

        videoTexture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // One Surface is made per SurfaceTexture; an existing player gets it at once, and
                // resetPlayer reattaches it after a reset.
                if (videoSurface == null) {
                    videoSurface = new Surface(surface);
                    if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().setSurface(videoSurface);
                        PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    if (PlaybackPlayer.getInstance().getMediaPlayer().isPlaying()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached before the Surface is released, and returning true lets
                // the TextureView release its SurfaceTexture.
                if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setSurface(null);
                }
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Tapping the floating container swaps video and document.
        videoContainer.setOnDragClickListener(() -> switchVideoAndDoc());

        docReloadLayout.setOnReloadListener(() -> retryDocReload());

        chatReloadLayout.setOnReloadListener(() -> retryChatReload());
    }

    public final void loadFunConfig() {
        // funconfig is a JSON object carrying userId, classId, courseId, rt, jobId, livesetenc and
        // isjob; an empty value leaves progressRatio and isJobReplay unchanged.
        String funConfig = liveParams.getFunconfig();
        String rt = "";
        if (StringUtils3.isEmpty(funConfig)) return;
        try {
            JSONObject jsonObject = new JSONObject(funConfig);
            String userId = jsonObject.optString("userId");
            String classId = jsonObject.optString("classId");
            String courseId = jsonObject.optString("courseId");
            rt = jsonObject.optString("rt");
            String jobId = jsonObject.optString("jobId");
            String livesetenc = jsonObject.optString("livesetenc");
            // rt is accepted only when livesetenc equals HashUtil.hash of the five fields joined
            // with underscores plus a fixed suffix, and rt is non-empty; e.g. a matching rt of 0.8
            // sets progressRatio to 0.8.
            boolean isMatch = StringUtils3.isEqual(livesetenc,
                    HashUtil.hash(userId + "_" + classId + "_" + courseId + "_" + rt + "_" + jobId + "_SALT_PLACEHOLDER"));
            if (isMatch && !StringUtils3.isEmpty(rt)) {
                progressRatio = Double.parseDouble(rt);
            }
            // isjob is read whether or not the hash matched, but a JSON error, or an rt that fails
            // to parse, exits before this line and leaves isJobReplay false.
            String isjob = jsonObject.optString("isjob", "false");
            isJobReplay = Boolean.parseBoolean(isjob);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Measured once from readIntentParams; switchToLargeWindow swaps these width and height values
     * instead of measuring again.
     */
    public final void measureScreen() {
        statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        screenWidth = ScreenUtil.getScreenSize(this).getWidth();
        screenHeight = ScreenUtil.getScreenSize(this).getHeight();
        videoHeight = (int) (screenWidth * 9.f / 16.f);
    }

    public final void bindPlayerCallback() {
        // Creates the shared player before setVideoSource checks for it and registers
        // PlayerCallback, which onDestroy removes.
        PlaybackPlayer.getInstance().initPlayer(this);
        PlaybackPlayer.getInstance().addListener(playerCallback);
    }

    /**
     * Turns player events into loading-bar, seek and toast changes, reading and clearing this
     * activity's position fields.
     */
    public class PlayerCallback implements LivePlayerListener {

        @Override
        public void onReload() {
            loadingBar.setVisibility(View.VISIBLE);
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // Reloads the same data source in accurate mode; onReloadSucceeded hides the
                // loading bar again.
                PlaybackPlayer.getInstance().getMediaPlayer().reload(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(), false,
                        KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onBufferingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferingEnd() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onReloadSucceeded() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPrepared() {
            // Two seeks can run: the one-shot playPosition, cleared after use, then replayProgress
            // when positive, which wins as it is issued last; e.g. playPosition 120000 and
            // replayProgress 45000 end at 45000.
            if (playPosition > 0) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(playPosition, true);
                playPosition = 0;
            }
            // The prepared flag lets onVideoStartTimeLoaded seek directly and makes
            // onNetworkChanged reset the player when Wi-Fi returns.
            PlaybackPlayer.getInstance().setPrepared(true);
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // The cached size is what onVideoSizeChanged compares against.
                PlaybackPlayer.getInstance().setVideoWidth(PlaybackPlayer.getInstance().getMediaPlayer().getVideoWidth());
                PlaybackPlayer.getInstance().setVideoHeight(PlaybackPlayer.getInstance().getMediaPlayer().getVideoHeight());
                PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                if (replayProgress > 0) {
                    PlaybackPlayer.getInstance().getMediaPlayer().seekTo(replayProgress, true);
                }
                // autoPlay decides whether preparation ends playing or paused; the pause only
                // fires when the shared player is flagged as playing.
                if (autoPlay) {
                    PlaybackPlayer.getInstance().getMediaPlayer().start();
                } else if (PlaybackPlayer.getInstance().isPlaying()) {
                    PlaybackPlayer.getInstance().getMediaPlayer().pause();
                }
            }
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // Zero or unchanged sizes are ignored; a new size is cached and the scaling mode
            // applied again.
            if (width > 0 && height > 0) {
                if (width != PlaybackPlayer.getInstance().getVideoWidth() || height != PlaybackPlayer.getInstance().getVideoHeight()) {
                    PlaybackPlayer.getInstance().setVideoWidth(iMediaPlayer.getVideoWidth());
                    PlaybackPlayer.getInstance().setVideoHeight(iMediaPlayer.getVideoHeight());
                    if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode, int extra) {
            // Codes -10002 and -10004 show the connection-error toast with the code appended, e.g.
            // (-10004), leaving recovery to the toast action; any other code soft resets and
            // re-prepares at once.
            if (errorCode == -10002 || errorCode == -10004) {
                toastLayout.setContent(getResources().getString(R.string.cc_connect_error)
                        + "(" + errorCode + ")")
                        .setOperateText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else {
                resetPlayer();
            }
        }
    }

    public final void readIntentParams() {
        // viewerUrl still holds its initial value here; onShareClick copies the loaded URL later.
        liveParams = (LiveParams) getIntent().getParcelableExtra("live_params");
        if (!isLiveMissing()) {
            liveParams.setViewerUrl(viewerUrl);
        }
        title = getIntent().getStringExtra("title");
        // loadFunConfig reads liveParams, so it runs after the extra is read and before initView
        // uses isJobReplay.
        loadFunConfig();
        measureScreen();
    }

    private void layoutDragContainer() {
        // With a 1080 by 2340 screen, a status bar of 80, videoHeight 607 and a 360 by 203
        // container, the values passed are 720, 607, 0 and 2340 - 80 - 607 - 203 = 1450.
        videoContainer.setDragMargins(
                screenWidth - videoContainer.getWidth(),
                videoHeight,
                0,
                screenHeight - statusBarHeight - videoHeight - videoContainer.getHeight());
        videoContainer.setVisibility(View.VISIBLE);
    }

    public final void setVideoSource(String source) {
        // An empty source or a missing player does nothing; otherwise the source loads,
        // preparation starts and the shared player is flagged playing, which onPrepared and
        // startPlayback read.
        if (!StringUtils3.isEmpty(source) && PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().loadSource(source);
            PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
            PlaybackPlayer.getInstance().setPlaying(true);
        }
    }

    public final void startPlayback() {
        operationLayout.setPlaying(true);

        // Every start seeks, to replayProgress when positive and to 0 otherwise, so a resume
        // returns to where pausePlayback stopped and a finished replay restarts from the
        // beginning.
        if (replayProgress > 0) {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(replayProgress, true);
            }
        } else {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().seekTo(0, true);
            }
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            operationLayout.setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
        // The player starts only when flagged playing, a flag setVideoSource sets and stopPlayback
        // clears.
        if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPlaying()) {
            PlaybackPlayer.getInstance().getMediaPlayer().start();
        }
        // Restarts the one-second tick and sends a heartbeat at once, whose result schedules the
        // next one.
        updatePlaybackProgress();
        reportPlayProgress();
    }

    public final void switchVideoAndDoc() {
        // Unlike onSwitchDocClick, the floating container is always shown after this swap.
        View docChild = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTexture.getParent() != null) {
            ((ViewGroup) videoTexture.getParent()).removeView(videoTexture);
        }
        if (docChild instanceof WebView) {
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);
        }
        onSwitchChanged(true);
        operationLayout.setSwitchEnabled(true);
    }

    public final void switchToNormalWindow() {
        windowStyle = WindowStyle.NORMAL;
        // The same 16:9 height as videoHeight from measureScreen, e.g. 607 for a width of 1080.
        int contentHeight = (int) (screenWidth * 9.f / 16.f);
        View docChild = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTexture.getParent() != null) {
            ((ViewGroup) videoTexture.getParent()).removeView(videoTexture);
        }
        // Keeps whichever view is in the main container there; both branches restore a full-size
        // main container, a 16:9 docLayout, a visible chat area and drag margins computed as in
        // layoutDragContainer.
        if (docChild instanceof TextureView) {
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);

            RelativeLayout.LayoutParams docLp = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            docLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            docContainer.setLayoutParams(docLp);

            RelativeLayout.LayoutParams docReloadLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, contentHeight);
            docLayout.setLayoutParams(docReloadLp);
            onSwitchChanged(true);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragMargins(
                    screenWidth - videoContainer.getWidth(),
                    contentHeight,
                    0,
                    screenHeight - statusBarHeight - contentHeight - videoContainer.getHeight());
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);

            RelativeLayout.LayoutParams docLp = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docLp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            docLp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            docContainer.setLayoutParams(docLp);

            RelativeLayout.LayoutParams docReloadLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);
            docLayout.setLayoutParams(docReloadLp);
            onSwitchChanged(true);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragMargins(
                    screenWidth - videoContainer.getWidth(),
                    contentHeight,
                    0,
                    screenHeight - statusBarHeight - contentHeight - videoContainer.getHeight());
        }
        operationLayout.setLockVisible(false)
                .setChatVisible(true)
                .setSwitchEnabled(true);
    }

    public final void switchToLargeWindow() {
        // Entering the large window always swaps the views: whichever was in the main container
        // moves to the floating one.
        windowStyle = WindowStyle.LARGE;
        // The measured width and height are swapped for the rotated screen; e.g. 1080 by 2340 with
        // a status bar of 80 gives contentHeight 1080 - 80 = 1000 and contentWidth min(1000 * 16 /
        // 9, 2340) = 1777.
        int deviceWidth = screenHeight;
        int deviceHeight = screenWidth;
        int contentHeight = deviceHeight - statusBarHeight;
        int contentWidth = Math.min((int) (contentHeight * 16.f / 9.f), deviceWidth);
        View docChild = docContainer.getChildAt(0);
        if (docWebView.getParent() != null) {
            ((ViewGroup) docWebView.getParent()).removeView(docWebView);
        }
        if (videoTexture.getParent() != null) {
            ((ViewGroup) videoTexture.getParent()).removeView(videoTexture);
        }
        if (docChild instanceof WebView) {
            docContainer.addView(videoTexture);
            videoContainer.getBgContainer().addView(docWebView);

            RelativeLayout.LayoutParams docLp = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docLp.width = contentWidth;
            docLp.height = contentHeight;
            docContainer.setLayoutParams(docLp);

            RelativeLayout.LayoutParams docReloadLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(docReloadLp);
            onSwitchChanged(true);
            // Margins keep a 20 dp horizontal and 50 dp vertical inset from the rotated screen
            // edges.
            videoContainer.setDragMargins(
                    (int) (deviceWidth - videoContainer.getWidth() - DimensionUtils.dpToPx(this, 20)),
                    (int) (deviceHeight - statusBarHeight - videoContainer.getHeight() - DimensionUtils.dpToPx(this, 50)),
                    (int) DimensionUtils.dpToPx(this, 20),
                    (int) DimensionUtils.dpToPx(this, 50));
            // The chat area is hidden while the large window is shown; switchToNormalWindow shows
            // it again.
            chatContainer.setVisibility(View.GONE);
        } else {
            docContainer.addView(docWebView);
            videoContainer.getBgContainer().addView(videoTexture);

            RelativeLayout.LayoutParams docLp = (RelativeLayout.LayoutParams) docContainer.getLayoutParams();
            docLp.width = contentWidth;
            docLp.height = contentHeight;
            docContainer.setLayoutParams(docLp);

            RelativeLayout.LayoutParams docReloadLp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            docLayout.setLayoutParams(docReloadLp);
            onSwitchChanged(true);
            videoContainer.setDragMargins(
                    (int) (deviceWidth - videoContainer.getWidth() - DimensionUtils.dpToPx(this, 20)),
                    (int) (deviceHeight - statusBarHeight - videoContainer.getHeight() - DimensionUtils.dpToPx(this, 50)),
                    (int) DimensionUtils.dpToPx(this, 20),
                    (int) DimensionUtils.dpToPx(this, 50));
            chatContainer.setVisibility(View.GONE);
        }
        operationLayout.setLockVisible(false)
                .setChatVisible(false)
                .setSwitchEnabled(true);
    }

    private void setViewerShowStatus(boolean isOn) {
        // The chat page hears the floating state as 1 or 0, and the floating container's
        // visibility follows.
        if (isOn) {
            if (chatWebView != null) {
                String url = "javascript:viewShowStatusChange('" + "1" + "')";
                NBSWebLoadInstrument.loadUrl(chatWebView, url);
            }
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            if (chatWebView != null) {
                String url = "javascript:viewShowStatusChange('" + "0" + "')";
                NBSWebLoadInstrument.loadUrl(chatWebView, url);
            }
            videoContainer.setVisibility(View.GONE);
        }
    }


    public final void loadLiveParams() {
        if (isLiveMissing()) return;
        // The response goes to onLiveParamsLoaded; nothing is requested without LiveParams.
        RetrofitProvider.createRetrofit("https://live.service.example/")
                .create(LiveApi.class)
                .getLiveInfo(liveParams.getStreamName(), liveParams.getVdoid())
                .observe(this, resource -> onLiveParamsLoaded(resource));
    }

    private void onLiveParamsLoaded(Resource2<String> resource) {
        // The response nests JSON: the outer data string is an object whose description string
        // holds the LiveParams JSON read with Gson; a missing data key throws and is caught.
        if (resource == null || !resource.isSuccess()) return;
        String response = resource.data;
        if (!StringUtils3.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String data = jsonObject.getString("data");
                JSONObject innerJson = new JSONObject(data);
                String description = innerJson.optString("description");
                LiveParams params = GsonHolder.gson().fromJson(description, LiveParams.class);
                if (params == null) return;
                // Seconds to milliseconds, e.g. a watch moment of 120 gives 120000.
                watchMomentMs = params.getWatchMoment() * 1000;
                // A nonzero deleteInfo shows the deleted dialog instead of fetching the start
                // time.
                if (params.getDeleteInfo() != 0) {
                    showDeletedDialog();
                } else {
                    loadVideoStartTime();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void showDeletedDialog() {
        // Playback stops and pending layout work and heartbeats are cleared before the dialog
        // shows.
        stopPlayback();
        uiHandler.removeCallbacksAndMessages(null);
        cancelHideCallbacks();

        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(R.string.live_tip);
        dialog.addMessage(R.string.live_deleted);
        // The dialog cannot be dismissed by back or outside taps; confirming it finishes the
        // activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.sure, (dialog1, which) -> {
            dialog1.dismiss();
            finish();
        });
        dialog.show();
    }

    public final void loadVideoStartTime() {
        if (isLiveMissing()) return;
        // Uses a 3-second connect timeout; the result goes to onVideoStartTimeLoaded.
        RetrofitProvider.createRetrofitBuilder()
                .setConnectTimeoutMillis(3000L)
                .build("https://live.service.example/")
                .create(LiveService2.class)
                .selectReplayTime(liveParams.getStreamName())
                .observe(this, resource -> onVideoStartTimeLoaded(resource));
    }

    private void onVideoStartTimeLoaded(Resource2<String> resource) {
        // A null result is handled like an error: ordinary replays keep no start position, while
        // job replays resume from a positive, unexpired jump time or else the watch moment,
        // seeking 400 ms later.
        if (resource == null) {
            if (isJobReplay) {
                long recordedTime = ReplayTimeStore
                        .getJumpTime(RkLiveReplayActivity.this, liveParams.getLiveId());
                if (ReplayTimeStore
                        .isReplayExpired(RkLiveReplayActivity.this, liveParams.getLiveId())) {
                    playPosition = watchMomentMs;
                } else {
                    playPosition = recordedTime > 0 ? recordedTime : watchMomentMs;
                }
                getWeakHandler().postDelayed(() -> {
                    RkLiveReplayActivity.this.seekToReplayPosition();
                }, 400);
            }
            return;
        }
        if (resource.isSuccess()) {
            long videoStartTime = 0;
            try {
                if (resource.data != null) {
                    JSONObject startTimeObj = new JSONObject(resource.data);
                    // videoStartTime arrives in seconds, e.g. 30 gives 30000 ms.
                    videoStartTime = (int) startTimeObj.get("videoStartTime") * 1000L;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // A job replay resumes from the saved position or the watch moment before the video start time
                if (isJobReplay) {
                    long recordedTime = ReplayTimeStore
                            .getJumpTime(RkLiveReplayActivity.this, liveParams.getLiveId());
                    if (ReplayTimeStore
                            .isReplayExpired(RkLiveReplayActivity.this, liveParams.getLiveId())) {
                        playPosition = watchMomentMs > 0 ? watchMomentMs : videoStartTime;
                    } else {
                        // E.g. no saved time, watch moment 120000 and start time 30000 give
                        // 120000, while a saved time of 45000 gives 45000.
                        playPosition = recordedTime > 0 ? recordedTime
                                : watchMomentMs > 0 ? watchMomentMs
                                : videoStartTime;
                    }
                } else {
                    playPosition = videoStartTime;
                }
                // A prepared player seeks now and clears playPosition; otherwise playPosition
                // waits for onPrepared.
                if (playPosition > 0) {
                    if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPrepared()) {
                        PlaybackPlayer.getInstance().getMediaPlayer().seekTo(playPosition, true);
                        playPosition = 0;
                    }
                }
            }

        } else if (resource.isError()) {
            // Same fallback as the null result, without the video start time.
            if (isJobReplay) {
                long recordedTime = ReplayTimeStore
                        .getJumpTime(RkLiveReplayActivity.this, liveParams.getLiveId());
                if (ReplayTimeStore
                        .isReplayExpired(RkLiveReplayActivity.this, liveParams.getLiveId())) {
                    playPosition = watchMomentMs;
                } else {
                    playPosition = recordedTime > 0 ? recordedTime : watchMomentMs;
                }
                getWeakHandler().postDelayed(() -> {
                    RkLiveReplayActivity.this.seekToReplayPositionLater();
                }, 400);
            }
        }
    }

    public final void loadViewerUrl() {
        if (isLiveMissing()) return;
        RetrofitProvider.createRetrofit("https://zhibo.service.example/")
                .create(LiveService2.class)
                .getViewerUrl(liveParams.getLiveId())
                .observe(this, resource -> onViewerUrlLoaded(resource));
    }

    private void onViewerUrlLoaded(Resource2<String> resource) {
        // The field is set before loading so isViewerHost compares against the new host; the chat
        // page loads the viewer URL itself and the document page loads the share page built from
        // it.
        if (resource == null || !resource.isSuccess()) return;
        String response = resource.data;
        if (StringUtils3.isEmpty(response)) return;
        try {
            JSONObject json = new JSONObject(response);
            String data = json.getString("data");
            if (StringUtils3.isEmpty(data)) return;
            json = new JSONObject(data);
            viewerUrl = json.getString("viewerUrl");
            if (StringUtils3.isEmpty(viewerUrl)) return;
            if (chatWebView != null) {
                NBSWebLoadInstrument.loadUrl(chatWebView, viewerUrl);
            }
            if (docWebView != null) {
                String docUrl = buildShareUrl(viewerUrl);
                NBSWebLoadInstrument.loadUrl(docWebView, docUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final String buildShareUrl(String viewerUrl) {
        // Keeps only the scheme and host, dropping port, path and query, and appends a fixed share
        // page path; a URL that fails to parse yields an empty string.
        String jsUrl = "";
        try {
            URL url = new URL(viewerUrl);
            jsUrl = url.getProtocol() + "://" + url.getHost() + "/js/share.html";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsUrl;
    }

    private void seekToReplayPosition() {
        // Seeks to playPosition whether or not the player has prepared yet.
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().seekTo(playPosition, true);
        }
    }

    private void seekToReplayPositionLater() {
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer
                    .getInstance().getMediaPlayer().seekTo(playPosition, true);
        }
    }

    private void postMessageToDoc(String viewerMsg) {
        if (docWebView != null) {
            // JSONObject.quote wraps the message in double quotes and escapes quotes, backslashes
            // and control characters, so the text reaches onMsgRecive as a single string argument.
            String script = "onMsgRecive(" + JSONObject.quote(viewerMsg) + ")";
            docWebView.evaluateJavascript(script, null);
        }
    }

    public final void handleJsCommand(String option, String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        if (json == null) return;
        // Only two commands are handled and any other option is ignored; opening a page is posted
        // to the UI thread.
        if ("CLIENT_OPEN_URL".equals(option)) {
            String webUrl = json.optString("webUrl");
            // The toolbar type defaults to 2 when data omits it.
            int toolbarType = json.optInt("toolbarType", 2);
            String pageTitle = json.optString("title");
            runOnUiThread(() -> openWebPage(webUrl, toolbarType, pageTitle));
        } else if ("CLIENT_OPEN_REPORT".equals(option)) {
            openReport(json.optString("type"), json.optString("roomId"), json.optString("messageUid"),
                    json.optString("messageId"), json.optString("message"));
        }
    }

    private void openWebPage(String url, int toolbarType, String pageTitle) {
        WebBridgeManager.getInstance().getHandler()
                .open(this, new WebLink().setUrl(url).setToolbarType(toolbarType).setTitle(pageTitle));
    }

    public final void openReport(String type, String roomId, String messageUid, String messageId, String message) {
        // Only cloudLiveBarrage reports go through; any other type shows an error toast and stops.
        if (!StringUtils3.isEqual("cloudLiveBarrage", type)) {
            CxToast.make(this, "举报类型不正确").show();
            return;
        }
        Intent intent = new Intent(this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        // The reporter's uid and puid come from the current account, and sourceContent bundles the
        // live params with the reported message.
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", type);
        bundle.putString("sourceIdstr", messageId);
        bundle.putString("sourceContent", buildReportContent(roomId, messageUid, messageId, message));
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    public final JSONObject buildMessageJson(String roomId, String messageUid, String messageId, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("roomId", roomId);
            // The message author's uid is stored under sendUid.
            json.put("sendUid", messageUid);
            json.put("messageId", messageId);
            json.put("message", message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public final String buildReportContent(String roomId, String messageUid, String messageId, String message) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a missing LiveParams leaves the key out.
            json.putOpt("liveParams", liveParams);
            json.putOpt("message", buildMessageJson(roomId, messageUid, messageId, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public final void reportJobInfo() {
        // Runs once from init; only funconfig with isjob true sends the job record.
        if (isLiveMissing()) return;
        String funConfig = liveParams.getFunconfig();
        if (StringUtils3.isEmpty(funConfig)) return;
        try {
            JSONObject jsonObject = new JSONObject(funConfig);
            String userId = jsonObject.optString("userId");
            String courseId = jsonObject.optString("courseId");
            String knowledgeId = jsonObject.optString("knowledgeId");
            String jobId = jsonObject.optString("jobId");
            String classId = jsonObject.optString("classId");
            if (!Boolean.parseBoolean(jsonObject.optString("isjob", "false"))) return;
            // courseId, userId and classId are parsed as longs, so a missing or non-numeric one
            // throws, is caught, and no request goes out; the result is ignored.
            RetrofitProvider.createRetrofit("https://zhibo.service.example/")
                    .create(LiveApi.class)
                    .recordJob(Long.parseLong(courseId), knowledgeId, jobId, liveParams.getLiveId(),
                            Long.parseLong(userId), Long.parseLong(classId))
                    .observe(this, resource -> {
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportPlayProgress() {
        // Guests and a missing LiveParams send nothing, so no heartbeat loop starts.
        if (!isLiveMissing() && !AccountManager.getInstance().isGuest()) {
            LiveApi liveService = RetrofitProvider.createRetrofit("https://live.service.example/").create(LiveApi.class);
            String streamName = liveParams.getStreamName();
            String vdoid = liveParams.getVdoid();
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String pic = StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPic())
                    ? "" : AccountManager.getInstance().getAccount().getPic();
            String name = StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getName())
                    ? "" : AccountManager.getInstance().getAccount().getName();
            // Status is 0 until a heartbeat succeeds and 1 afterwards; missing optional values go
            // as empty strings.
            String status = PlaybackPlayer.getInstance().isFirstReport() ? "0" : "1";
            String courseId = StringUtils3.isEmpty(liveParams.getCourseId()) ? "" : liveParams.getCourseId();
            String funConfig = !StringUtils3.isEmpty(liveParams.getFunconfig()) ? liveParams.getFunconfig() : "";
            liveService.sendHeartbeat(streamName, vdoid, puid, pic, name, status, courseId, funConfig)
                    .observe(this, resource -> onHeartbeatResult(resource));
        }
    }

    private void onHeartbeatResult(Resource2<String> resource) {
        // Either final outcome replaces any pending heartbeat with one 30 seconds later, and only
        // success clears the first-report flag; a result that is neither schedules nothing.
        if (resource == null) return;
        if (resource.isSuccess()) {
            PlaybackPlayer.getInstance().setFirstReport(false);
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.postDelayed(heartbeatRunnable, 30 * 1000);
        } else if (resource.isError()) {
            hideHandler.removeCallbacksAndMessages(null);
            hideHandler.postDelayed(heartbeatRunnable, 30 * 1000);
        }
    }

    public final void reportPlayRecord(boolean isReplayEnd) {
        // Only job replays with a created player report watch records.
        if (isLiveMissing()) return;
        if (!isJobReplay) return;
        if (!PlaybackPlayer.getInstance().isPlayerCreated()) return;
        long duration = 0;
        if (!isReplayEnd) {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                // The current position in whole seconds, e.g. 125700 ms gives 125.
                duration = (long) Math.floor(PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition() / 1000.);
            }
            // Nothing played yet: try again later
            if (duration == 0) {
                // Replaces any pending report so only one retry is queued.
                pollHandler.removeCallbacksAndMessages(null);
                pollHandler.postDelayed(() -> {
                    RkLiveReplayActivity.this.reportProgressNow();
                }, 30 * 1000);
                return;
            }
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            // Stores the current position as the jump time, or 0 at the end so the next opening
            // does not resume at the finish; an end report sends duration 0.
            ReplayTimeStore.saveJumpTime(this,
                    liveParams.getLiveId(),
                    !isReplayEnd ? PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition() : 0);
        }
        // The result goes to onReplayEndPolled, which keeps the reporting loop going.
        RetrofitProvider.createRetrofit("https://zhibo.service.example/")
                .create(LiveService2.class)
                .putWatchMoment(liveParams.getLiveId(), liveParams.getStreamName(),
                        liveParams.getVdoid(), duration, isJobReplay ? 1 : 0)
                .observe(this,
                        resource -> onReplayEndPolled(isReplayEnd, resource));
    }

    public final void reportProgressNow() {
        reportPlayRecord(false);
    }

    private void onReplayEndPolled(boolean isReplayEnd, Resource2<String> resource) {
        // A null or final result replaces the pending report with one 30 seconds later, so
        // reportProgressNow repeats every 30 seconds until an end report stops the loop.
        if (resource == null || resource.isSuccess() || resource.isError()) {
            pollHandler.removeCallbacksAndMessages(null);
            if (!isReplayEnd) {
                pollHandler.postDelayed(() -> reportProgressNow(), 30 * 1000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stores replayProgress, which onResume seeks back to.
        pausePlayback();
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

    private void retryDocReload() {
        // Either overlay's reload recreates both WebViews and hides both overlays.
        reloadWebViews();
        docReloadLayout.setVisibility(View.GONE);
        chatReloadLayout.setVisibility(View.GONE);
    }

    private void retryChatReload() {
        reloadWebViews();
        docReloadLayout.setVisibility(View.GONE);
        chatReloadLayout.setVisibility(View.GONE);
    }

    public final void reloadWebViews() {
        // Both pages are released before new ones are built; attachDocWebView places the new
        // document view by whether docContainer is empty, so after a swap it lands in the floating
        // container.
        releaseChatWebView();
        releaseDocWebView();
        attachChatWebView();
        // Both pages then reload from viewerUrl as it stands.
        attachDocWebView();
        if (chatWebView != null) {
            NBSWebLoadInstrument.loadUrl(chatWebView, viewerUrl);
        }
        if (docWebView != null) {
            String docUrl = buildShareUrl(viewerUrl);
            NBSWebLoadInstrument.loadUrl(docWebView, docUrl);
        }
    }

    public final void releaseChatWebView() {
        if (chatWebView != null) {
            // Loads an empty page before detaching and destroying, and nulls the field so the null
            // checks elsewhere skip it.
            NBSWebLoadInstrument.loadDataWithBaseURL(chatWebView, (String) null, "", "text/html", "utf-8",
                    (String) null);
            ViewParent parent = chatWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(chatWebView);
            }
            chatWebView.destroy();
            chatWebView = null;
        }
    }

    public final void releaseDocWebView() {
        if (docWebView != null) {
            NBSWebLoadInstrument.loadDataWithBaseURL(docWebView, (String) null, "", "text/html", "utf-8",
                    (String) null);
            ViewParent parent = docWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(docWebView);
            }
            docWebView.destroy();
            docWebView = null;
        }
    }


    public final void pausePlayback() {
        // The player is paused only when flagged playing; the flag itself stays set for the next
        // startPlayback.
        if (PlaybackPlayer.getInstance().isPlayerCreated() && PlaybackPlayer.getInstance().isPlaying()) {
            PlaybackPlayer.getInstance().getMediaPlayer().pause();
        }
        operationLayout.setPlaying(false);
        // Within 500 ms of the end counts as finished, e.g. duration 600000 and position 599700
        // leave 300: the bar shows the full duration, replayProgress resets to 0 so the next start
        // restarts, and the final watch record goes out.
        if (PlaybackPlayer.getInstance().isPlayerCreated() &&
                !PlaybackPlayer.getInstance().getMediaPlayer().isPlaying() &&
                PlaybackPlayer.getInstance().getMediaPlayer().getDuration() > 0 &&
                ((PlaybackPlayer.getInstance().getMediaPlayer().getDuration()
                        - PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition()) < 500)) {

            operationLayout.setCurrentTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
            replayProgress = 0;
            // Job completion is reported here unless the user already left through onBack.
            if (!replayEnded) {
                reportJobFinished();
            }
            reportPlayRecord(true);
        } else if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            // Otherwise the current position becomes the resume point for startPlayback.
            replayProgress = PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            operationLayout.setEndTime(PlaybackPlayer.getInstance().getMediaPlayer().getDuration());
        }
        // Every pause stops both the tick and the heartbeat loop; startPlayback restarts both.
        cancelPlaybackTick();
        cancelHideCallbacks();
    }

    /**
     * The Runnable that updatePlaybackProgress posts every second; the instrumentation calls wrap
     * each run.
     */
    @NBSInstrumented
    public class PlaybackTicker implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        private PlaybackTicker() {
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            updatePlaybackProgress();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public final void updatePlaybackProgress() {
        // Removes any queued tick first so repeated calls leave exactly one pending.
        playbackHandler.removeCallbacks(tickRunnable);
        // A playing player within 500 ms of the end goes through pausePlayback, which runs the
        // end-of-replay reporting and returns without reposting the tick.
        if (PlaybackPlayer.getInstance().isPlaying()
                && PlaybackPlayer.getInstance().isPlayerCreated()
                && PlaybackPlayer.getInstance().getMediaPlayer().getDuration() > 0 &&
                ((PlaybackPlayer.getInstance().getMediaPlayer().getDuration() -
                        PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition()) < 500)) {

            pausePlayback();
            return;
        }
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            long currentProgress = PlaybackPlayer.getInstance().getMediaPlayer().getCurrentPosition();
            long duration = PlaybackPlayer.getInstance().getMediaPlayer().getDuration();
            // Only positive position and duration update the bar and chat clock.
            if (currentProgress > 0 && duration > 0) {
                replayProgress = currentProgress;
                operationLayout.setCurrentTime(currentProgress).setEndTime(duration);
                if (chatWebView != null) {
                    // The chat page gets whole seconds, e.g. 65400 and 600000 ms send 65 and 600.
                    String url = "javascript:onPlaybackTurnseqCallback('" + currentProgress / 1000 + "', '" +
                            duration / 1000 + "')";
                    NBSWebLoadInstrument.loadUrl(chatWebView, url);
                }
                // Past progressRatio of the duration, e.g. 540000 of 600000 at 0.9, completion is
                // tried on every tick until the guards in reportJobFinished stop it.
                if (currentProgress >= duration * progressRatio) {
                    reportJobFinished();
                }
            }
        }
        // The tick reposts even while paused or unprepared, until pausePlayback or
        // cancelPlaybackTick removes it.
        playbackHandler.postDelayed(tickRunnable, 1000);
    }

    public final void stopPlayback() {
        // Clearing both flags first keeps startPlayback from restarting and onNetworkChanged from
        // resetting the stopped player.
        PlaybackPlayer.getInstance().setPlaying(false);
        PlaybackPlayer.getInstance().setPrepared(false);
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            PlaybackPlayer.getInstance().getMediaPlayer().stop();
        }
    }

    public final void reloadPlayer() {
        if (PlaybackPlayer.getInstance().isPlayerCreated()) {
            // The same accurate reload as onReload, without showing the loading bar.
            PlaybackPlayer.getInstance().getMediaPlayer().reload(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource(), false,
                    KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    public final void resetPlayer() {
        // Soft resets, sets the same data source again and re-prepares; onPrepared then seeks to
        // replayProgress and starts or stays paused by autoPlay.
        try {
            if (PlaybackPlayer.getInstance().isPlayerCreated()) {
                PlaybackPlayer.getInstance().getMediaPlayer().softReset();
                PlaybackPlayer.getInstance().getMediaPlayer().setDataSource(PlaybackPlayer.getInstance().getMediaPlayer().getDataSource());
                PlaybackPlayer.getInstance().getMediaPlayer().prepareAsync();
                // The current Surface is handed to the player again; an IOException from
                // setDataSource is only logged.
                if (videoSurface != null) {
                    PlaybackPlayer.getInstance().getMediaPlayer().setSurface(videoSurface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void cancelPlaybackTick() {
        playbackHandler.removeCallbacks(tickRunnable);
    }

    public final void cancelHideCallbacks() {
        // hideHandler only carries the heartbeat, so this stops the heartbeat loop.
        hideHandler.removeCallbacksAndMessages(null);
    }

    public final void reportJobFinished() {
        // Runs only for job replays not yet marked finished, with LiveParams present and a
        // non-empty jobFinishedUrl in funconfig.
        if (!isJobReplay) return;
        if (PlaybackPlayer.getInstance().isJobFinished()) return;
        if (isLiveMissing()) return;
        String funConfig = liveParams.getFunconfig();
        if (!StringUtils3.isEmpty(funConfig)) {
            try {
                JSONObject jsonObject = new JSONObject(funConfig);
                String jobFinishedUrl = jsonObject.optString("jobFinishedUrl");
                if (!StringUtils3.isEmpty(jobFinishedUrl)) {
                    // The URL from funconfig is requested as is against the Retrofit base; the
                    // response body is not read.
                    RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                            .create(LiveService2.class)
                            .getRawByUrl(jobFinishedUrl).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A failed request leaves the job unfinished, so the next tick past
                            // the threshold or an end-of-replay pause tries again.
                            PlaybackPlayer.getInstance().setJobFinished(false);
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only a successful response marks the job finished and posts the live
                            // params on the EventBus.
                            PlaybackPlayer.getInstance().setJobFinished(response.isSuccessful());
                            if (response.isSuccessful()) {
                                EventBus.getDefault().post(new LiveParamsHolder(liveParams));
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                PlaybackPlayer.getInstance().setJobFinished(false);
            }
        }
    }

}
