/*
 * Plays a live class stream in a TextureView beside two web pages. A shared-whiteboard page trades
 * places with the video between the main area and a draggable floating box. A viewer page sits in
 * the chat area. At creation it reads the parcel params, builds the viewer URL with a Base64
 * user-info query parameter, takes the share page from that URL's host, and wires the views, the
 * LivePlayer2 singleton and its listener. Playback follows a live-status poll that repeats every
 * ten seconds, while network changes, lifecycle callbacks and toast actions pause, resume or
 * reload it. Orientation callbacks switch between a portrait layout and a landscape one, and each
 * switch recomputes the floating box's drag margins.
 */
package com.elnoren.mobile.rklive;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LivePlayerListener;
import com.elnoren.mobile.live.WindowStyle;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.ImageLoader2;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.network.UserAgentHelper;
import app.webview2.RenderGoneWebViewClient;

import permission.PermissionRequester;
import permission.PermissionResult;

import live.LiveService2;

import appinfo.AppInfo2;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import insets.InsetsHelper;
import insets.InsetsProvider;

@NBSInstrumented
public class Rk46LivePlayActivity extends RkBaseLiveActivity implements InsetsProvider, LiveCallback, RkPlayOperationLayout
        .OnRkPlayOperationListener, RkToastLayout.ToastActionListener {
    public NBSTraceUnit traceUnit;
    /**
     * Only a default; computeScreenSize replaces it with a 16:9 height for the screen width before
     * any view reads it.
     */
    private int videoHeight = 600;
    /**
     * docContainer is the main area and always holds one child, either the video TextureView or
     * the share WebView; docRootLayout wraps it and is resized between the video height and full
     * screen.
     */
    private RelativeLayout docRootLayout, docContainer;
    /**
     * The stream renders here; surfaceTexture and surface are set when its texture becomes
     * available and cleared when it is destroyed, and surface is what the player draws into.
     */
    private TextureView videoTextureView;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int screenWidth;
    private int screenHeight;
    /**
     * Its background container holds whichever of the two swappable views is not in docContainer;
     * every swap keeps exactly one child in each container.
     */
    private RkDragContainer videoContainer;
    private WebView shareWebView;
    private RelativeLayout chatContainer;
    /**
     * Loaded from viewerUrl into chatContainer; receives the shareWhiteboard and
     * viewShowStatusChange JavaScript calls.
     */
    private WebView viewerWebView;
    private RkParams rkParams;
    private Rk46LiveParams liveParams;
    private String viewerUrl;
    private PermissionRequester permissionHelper;
    private final LivePlayerListener playerListener = new PlayerListener();
    private final JsBridge jsBridge = new JsBridge();
    /**
     * The handlers are kept apart because stopPolling and requestLiveStatus clear pollHandler's
     * whole queue; the delayed margin setup on uiHandler is not dropped by those clears.
     */
    private final Handler uiHandler = new Handler();
    private final Handler pollHandler = new Handler();
    private ProgressBar loadingBar;
    private RkToastLayout toastLayout;
    private RkPlayOperationLayout operationLayout;
    /**
     * NORMAL or LARGE; orientation callbacks compare against it so a repeated callback does not
     * redo the layout.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    /**
     * Latest window insets; only top is read, and it is taken off the vertical room when drag
     * margins are computed.
     */
    private Rect insetRect = new Rect();

    /**
     * Posted by handleLiveStatus; each run requests the status again, and that reposts this
     * runnable, so the loop continues until state 3, a failed request or stopPolling ends it.
     */
    private final Runnable pollRunnable = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            requestLiveStatus();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    /**
     * Cleared on lost or metered network and set again by Wi-Fi or a toast action; onPrepared
     * starts playback only while it is true and otherwise pauses.
     */
    private boolean isPlayAllowed = true;

    @Override
    public int getBaseStatusBarColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onUrlChanged(final String url) {
        // JavaScript must be evaluated on the main thread; the null check skips the call once
        // onDestroy has released the share page.
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (shareWebView != null) {
                    // JSONObject.quote wraps the URL in double quotes and escapes quotes,
                    // backslashes and control characters, so it reaches onMsgRecive as one valid
                    // JavaScript string literal.
                    shareWebView.evaluateJavascript("onMsgRecive(" + JSONObject.quote(url) + ")", null);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onZoom() {
        sensorState.toggleOrientation();
    }

    @Override
    public boolean isDuplicateMessage(String ext) {
        return false;
    }

    @Override
    public void onToolbarVisibilityChanged(boolean isToolbarVisible) {
    }

    @Override
    public void onVisibilityChanged(boolean isPushOk) {
    }

    /**
     * Makes sure the share page is in the main area, then shows or hides the floating box, which
     * then holds the video.
     */
    @Override
    public void onVideoVisibilityChanged(boolean isVideoVisible) {
        if (docContainer.getChildAt(0) instanceof WebView) {
            onSwitchChanged(true);
            // On the main thread runOnUiThread runs onSwitchChanged's work at once, so this later
            // line decides the final visibility.
            videoContainer.setVisibility(isVideoVisible ? View.VISIBLE : View.GONE);
        } else {
            // The video is in the main area here, so the two views are swapped first to put the
            // video in the floating box.
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getBgContainer().addView(videoTextureView);
            onSwitchChanged(true);
            videoContainer.setVisibility(isVideoVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDanmakuToggled(boolean isDanmakuOn) {
    }

    @Override
    public void onTitleChanged(String jsonInfo) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Keeps the display on during playback; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_rk_play);
        init();
        setSystemUI();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void setSystemUI() {
        applyInsets(getWindow().getDecorView());
        // The observer copies each inset update into insetRect and is bound to this activity's
        // lifecycle.
        getInsetsLiveData().observe(this, new Observer<InsetsProvider.Insets2>() {
            @Override
            public void onChanged(@Nullable InsetsProvider.Insets2 insets2) {
                insetRect.set(insets2.rect);
            }
        });
    }

    @Override
    public LiveData getInsetsLiveData() {
        return InsetsHelper.getInsetsLiveData(this);
    }

    /**
     * Order matters: parseIntentParams fills liveParams, viewerUrl and screen sizes that initView
     * reads, and bindListeners needs the views initView finds.
     */
    private void init() {
        parseIntentParams();
        initView();
        bindListeners();
        registerPlayerListener();
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // A denial only shows a toast; nothing else waits on the result.
        permissionHelper.requestEach(Manifest.permission.CAMERA).subscribe(result -> onCameraPermissionResult(result));
    }

    private void onCameraPermissionResult(PermissionResult permissionResult) throws Exception {
        if (!permissionResult.granted) {
            CxToast.makeText(Rk46LivePlayActivity.this, R.string.public_permission_camera).show();
        }
    }

    private void parseIntentParams() {
        // Both extras are required: buildViewerUrl and initView dereference liveParams without a
        // null check.
        rkParams = getIntent().getParcelableExtra("rk_params");
        liveParams = getIntent().getParcelableExtra("live_params");
        viewerUrl = buildViewerUrl();
        permissionHelper = new PermissionRequester(this);

        computeScreenSize();
    }

    private void computeScreenSize() {
        screenWidth = ScreenUtil.getScreenSize(this).getWidth();
        screenHeight = ScreenUtil.getScreenSize(this).getHeight();
        // Example: a 1080 px wide screen gives 1080 * 9 / 16 = 607.5, truncated to 607.
        videoHeight = (int) (screenWidth * 9.0f / 16.0f);
    }

    /**
     * Returns the viewer URL with an info parameter holding encoded user data, keeping any other
     * query parameters and the fragment; it returns an empty string when the URL is empty or
     * cannot be parsed.
     */
    private String buildViewerUrl() {
        String rawUrl = liveParams.getViewer_url();
        if (StringUtils3.isEmpty(rawUrl)) {
            return "";
        }
        try {
            String fragment = "";
            // The fragment is cut off first so that info is inserted before '#' and the fragment
            // is added back at the end.
            int hashIndex = rawUrl.indexOf('#');
            if (hashIndex >= 0) {
                fragment = rawUrl.substring(hashIndex);
                rawUrl = rawUrl.substring(0, hashIndex);
            }
            URL url = new URL(rawUrl);
            String query = url.getQuery();
            if (StringUtils3.isEmpty(query)) {
                // 不需要处理，添加info
                return rawUrl + "?info=" + buildUserInfo() + fragment;
            } else {
                // 需要处理查询参数情况
                StringBuilder builder = new StringBuilder();
                String[] params = query.split("&");
                boolean hasInfo = false;
                for (String p : params) {
                    // Only a parameter whose text starts with "info=" is replaced, so "xinfo=1" is
                    // kept as it is; an existing info value is discarded and rebuilt.
                    if (p.indexOf("info=") == 0) {
                        hasInfo = true;
                        builder.append("info=").append(buildUserInfo()).append("&");
                    } else {
                        builder.append(p).append("&");
                    }

                }

                if (hasInfo) {
                    return rawUrl.split("\\?")[0] + "?" + builder.substring(0, builder.length() - 1) + fragment;
                } else {
                    return rawUrl + "&info=" + buildUserInfo() + fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any failure the viewer URL is empty, and buildShareUrl then yields an empty share URL
        // as well.
        return "";
    }

    /**
     * Builds JSON with uid, name and avatar from the current account, encodes its UTF-8 bytes as
     * single-line Base64, then URL-encodes the result so characters such as '+', '/' and '='
     * survive in a query. Returns an empty string if any step throws, giving "info=" with no
     * value.
     */
    private String buildUserInfo() {
        String info = "";
        try {
            JSONObject props = new JSONObject();
            props.put("uid", AccountManager.getInstance().getAccount().getUid());
            props.put("name", AccountManager.getInstance().getAccount().getName());
            props.put("avatar", AccountManager.getInstance().getAccount().getPic());
            info = URLEncoder.encode(Base64.encodeToString(props.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private void initView() {
        docRootLayout = (RelativeLayout) findViewById(R.id.rlo_doc);
        docContainer = (RelativeLayout) findViewById(R.id.doc_container);

        // Runs first so the TextureView becomes docContainer's child at index 0, making the video
        // the first view in the main area.
        initVideoTexture();

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);

        operationLayout = (RkPlayOperationLayout) findViewById(R.id.operation_layout);
        operationLayout.setVisibility(View.VISIBLE);
        // The toolbar shows the topic from liveParams, with both the document and video toggles
        // enabled.
        operationLayout.setCourseName(liveParams.getTopic()).setDocToggleVisible(true).setVideoToggleVisible(true);

        toastLayout = (RkToastLayout) findViewById(R.id.toast_layout);
        toastLayout.setVisibility(View.GONE);

        initChatWebView();

        initVideoContainer();
    }

    private void initVideoContainer() {
        videoContainer = (RkDragContainer) findViewById(R.id.video_container);
        initShareWebView();
        // The share page starts in the floating box, which stays invisible until onSwitchChanged
        // or onVideoVisibilityChanged shows it.
        videoContainer.getBgContainer().addView(shareWebView);
        videoContainer.setVisibility(View.INVISIBLE);

        // After 300 ms the box has usually been laid out, so its width and height are no longer
        // zero. Example: screen 1080x1920, box 300x200, top inset 60 and video height 607 give
        // margins 780, 607, 0 and 1920 - 60 - 607 - 200 = 1053.
        uiHandler.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                videoContainer.setDragMargins(screenWidth - videoContainer.getWidth(),
                        videoHeight,
                        0,
                        screenHeight - insetRect.top - videoHeight - videoContainer.getHeight());
                videoContainer.setVisibility(View.INVISIBLE);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 300);
    }

    private void initChatWebView() {
        chatContainer = (RelativeLayout) findViewById(R.id.chat_container);

        // Built on the application context rather than the activity, so the WebView does not hold
        // the activity.
        viewerWebView = new WebView(getApplicationContext());
        viewerWebView.getSettings().setJavaScriptEnabled(true);
        viewerWebView.getSettings().setSavePassword(false);
        viewerWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        // The secure suffix is appended to the default user agent, and the combined string is then
        // passed through encodeUserAgent.
        viewerWebView.getSettings().setUserAgentString(UserAgentHelper.encodeUserAgent(viewerWebView.getSettings().getUserAgentString() + UserAgentHelper
                .getSecureUserAgent()));
        viewerWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        viewerWebView.getSettings().setDomStorageEnabled(true);
        viewerWebView.getSettings().setUseWideViewPort(true);
        viewerWebView.getSettings().setSavePassword(false);
        viewerWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        NBSWebLoadInstrument.setWebViewClient(viewerWebView, new RenderGoneWebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (viewerWebView != null) {
                    // Each finished page load calls the page's shareWhiteboard function.
                    NBSWebLoadInstrument.loadUrl(viewerWebView, "javascript:shareWhiteboard()");
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                if (AppInfo2.isDebugBuild() || AppInfo2.isTestBuild()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });

        // The same bridge object is exposed to both pages under the name "bridge", so calls from
        // either page reach the same listener.
        viewerWebView.addJavascriptInterface(jsBridge, "bridge");
        NBSWebLoadInstrument.loadUrl(viewerWebView, viewerUrl);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewerWebView.setLayoutParams(params);
        chatContainer.addView(viewerWebView);
    }

    private void initVideoTexture() {
        videoTextureView = new TextureView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        docContainer.addView(videoTextureView, params);
        // In portrait the main area is one video-height tall, leaving the rest of the screen for
        // the chat area.
        RelativeLayout.LayoutParams docParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
        docRootLayout.setLayoutParams(docParams);
    }

    private void initShareWebView() {
        shareWebView = new WebView(getApplicationContext());
        shareWebView.getSettings().setJavaScriptEnabled(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shareWebView.getSettings().setSafeBrowsingEnabled(false);
        }
        shareWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        shareWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        shareWebView.getSettings().setUserAgentString(UserAgentHelper.encodeUserAgent(shareWebView.getSettings().getUserAgentString() + UserAgentHelper
                .getSecureUserAgent()));
        shareWebView.getSettings().setUseWideViewPort(true);

        shareWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        NBSWebLoadInstrument.setWebViewClient(shareWebView, new RenderGoneWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                if (AppInfo2.isDebugBuild() || AppInfo2.isTestBuild()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                }
            }
        });
        shareWebView.addJavascriptInterface(jsBridge, "bridge");
        // The share page URL is derived from the viewer URL built in parseIntentParams.
        NBSWebLoadInstrument.loadUrl(shareWebView, buildShareUrl(viewerUrl));
    }

    private String buildShareUrl(String viewer_url) {
        try {
            URL url = new URL(viewer_url);
            String host = url.getHost();
            String share_url = "https://" + host + "/js/share.html";

            return share_url;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void bindListeners() {
        // The bridge reports page calls to this activity through the weak handler from the base
        // class.
        jsBridge.bindListener(this, getWeakHandler());
        operationLayout.setOnRkPlayOperationListener(this);
        toastLayout.setOnRkToastListener(this);

        videoTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Rk46LivePlayActivity.this.surfaceTexture = surface;
                // A Surface is created once per texture; onSurfaceTextureDestroyed nulls it, so
                // the next available texture gets a new Surface, for example after a swap detaches
                // and re-adds the view.
                if (Rk46LivePlayActivity.this.surface == null) {
                    Rk46LivePlayActivity.this.surface = new Surface(Rk46LivePlayActivity.this.surfaceTexture);

                    // If the player does not exist yet, the Surface is only stored; resetPlayer
                    // attaches the stored surface later.
                    if (LivePlayer2.getInstance().isPlayerCreated()) {
                        LivePlayer2.getInstance().getMediaPlayer().setSurface(Rk46LivePlayActivity.this.surface);
                    }
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (LivePlayer2.getInstance().isPlayerCreated()) {
                    if (LivePlayer2.getInstance().getMediaPlayer().isPlaying()) {
                        LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached before the Surface is released, so it is not left
                // pointing at a released Surface.
                if (LivePlayer2.getInstance().isPlayerCreated()) {
                    LivePlayer2.getInstance().getMediaPlayer().setSurface(null);
                }
                if (Rk46LivePlayActivity.this.surface != null) {
                    Rk46LivePlayActivity.this.surface.release();
                    Rk46LivePlayActivity.this.surface = null;
                }
                Rk46LivePlayActivity.this.surfaceTexture = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Tapping the floating box swaps its content with the main area.
        videoContainer.setOnDragClickListener(new RkDragContainer.OnDragClickListener() {
            @Override
            public void onDragClick() {
                swapDocAndVideo();
            }
        });
    }

    /**
     * Swaps the two views between the main area and the floating box in either direction. Both
     * branches pass true, so the floating box is shown and the viewer page is told '1' whichever
     * view ends up floating.
     */
    private void swapDocAndVideo() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(shareWebView);
            onSwitchChanged(true);
            operationLayout.setVideoVisible(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getBgContainer().addView(videoTextureView);
            onSwitchChanged(true);
            operationLayout.setVideoVisible(true);
        }
    }

    /**
     * Switches to the landscape layout: the share page fills the screen, the video floats, and the
     * chat area and most toolbar items are hidden.
     */
    private void enterLargeMode() {
        windowStyle = WindowStyle.LARGE;
        // Sizes were measured once at creation, so width and height are swapped to fit the rotated
        // layout.
        int width = screenHeight;
        int height = screenWidth;
        if (docContainer.getChildAt(0) instanceof WebView) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            docRootLayout.setLayoutParams(params);
            onSwitchChanged(true);
            // Example: screen height 1920 used as width, box width 400 and 20 dp at density 3 (60
            // px) give 1920 - 400 - 60 = 1460 for the first margin.
            videoContainer.setDragMargins((int) (width - videoContainer.getWidth() - DimensionUtils.dpToPx(this, 20)),
                    (int) (height - insetRect.top - videoContainer.getHeight() - DimensionUtils.dpToPx(this, 50)),
                    (int) DimensionUtils.dpToPx(this, 20),
                    (int) DimensionUtils.dpToPx(this, 50));
            chatContainer.setVisibility(View.GONE);
        } else {
            // Nothing is swapped unless both containers hold a view.
            if (docContainer.getChildCount() <= 0 ||
                    videoContainer.getBgContainer().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getBgContainer().addView(videoTextureView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            docRootLayout.setLayoutParams(params);
            onSwitchChanged(true);
            videoContainer.setDragMargins((int) (width - videoContainer.getWidth() - DimensionUtils.dpToPx(this, 20)),
                    (int) (height - insetRect.top - videoContainer.getHeight() - DimensionUtils.dpToPx(this, 50)),
                    (int) DimensionUtils.dpToPx(this, 20),
                    (int) DimensionUtils.dpToPx(this, 50));
            chatContainer.setVisibility(View.GONE);
        }
        operationLayout
                .setChatInputVisible(false)
                .setSendButtonVisible(false)
                .setDanmakuVisible(false)
                .setZoomVisible(false)
                .setDocToggleVisible(false)
                .setVideoToggleVisible(true)
                .setVideoVisible(true);
    }

    /**
     * Returns to the portrait layout: the video goes back to the main area at video height, the
     * chat area is shown, and the share page floats but is hidden.
     */
    private void enterNormalMode() {
        windowStyle = WindowStyle.NORMAL;
        int width = screenWidth;
        int height = screenHeight;
        if (docContainer.getChildAt(0) instanceof WebView) {
            if (docContainer.getChildCount() <= 0 ||
                    videoContainer.getBgContainer().getChildCount() <= 0) {
                return;
            }
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(shareWebView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docRootLayout.setLayoutParams(params);
            // false hides the floating box that now holds the share page and tells the viewer page
            // '0'.
            onSwitchChanged(false);
            chatContainer.setVisibility(View.VISIBLE);
            videoContainer.setDragMargins(width - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    height - insetRect.top - videoHeight - videoContainer.getHeight());

        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
            docRootLayout.setLayoutParams(params);
            onSwitchChanged(false);
            chatContainer.setVisibility(View.VISIBLE);
            // Same margins as the first layout in initVideoContainer, recomputed with the box's
            // current size.
            videoContainer.setDragMargins(width - videoContainer.getWidth(),
                    videoHeight,
                    0,
                    height - insetRect.top - videoHeight - videoContainer.getHeight());
        }
        operationLayout
                .setChatInputVisible(false)
                .setSendButtonVisible(false)
                .setDanmakuVisible(false)
                .setZoomVisible(true)
                .setDocToggleVisible(true)
                .setVideoToggleVisible(true)
                .setVideoVisible(true);
    }

    /**
     * Prepares the shared player for this activity; the listener added here is removed in
     * onDestroy.
     */
    private void registerPlayerListener() {
        LivePlayer2.getInstance().initPlayer(this);
        LivePlayer2.getInstance().addListener(playerListener);
    }

    @Override
    public void applyInsets(View decor) {
        InsetsHelper.attachDecorView(this, decor);
    }

    /**
     * Three cases: no network shows a reload notice and pauses; a mobile network shows a continue
     * notice and pauses; otherwise the toolbar returns, playback resumes and the current source is
     * reloaded.
     */
    @Override
    public void onNetworkChanged(boolean isNetActive, boolean isMobileNetwork) {
        super.onNetworkChanged(isNetActive, isMobileNetwork);
        if (!isNetActive) {
            operationLayout.setVisibility(View.GONE);
            toastLayout.setContent(R.string.cc_no_network)
                    .setOperateText(R.string.cc_reload);
            toastLayout.setVisibility(View.VISIBLE);
            isPlayAllowed = false;
            // pausePlayback also stops the status poll.
            pausePlayback();
        } else {
            if (isMobileNetwork) {
                operationLayout.setVisibility(View.GONE);
                toastLayout.setContent(R.string.cc_is_wifi).setOperateText(R.string.cc_go_on);
                toastLayout.setVisibility(View.VISIBLE);
                isPlayAllowed = false;
                pausePlayback();
            } else {
                operationLayout.setVisibility(View.VISIBLE);
                toastLayout.setVisibility(View.GONE);
                isPlayAllowed = true;
                resumePlayback();
                reloadPlayer();
            }
        }
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        resumePlayback();
        NBSAppInstrumentation.activityResumeEndIns();

    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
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
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The media player is restarted only while LivePlayer2 still flags playback as on; the toolbar
     * state and status poll restart in every case.
     */
    private void resumePlayback() {
        if (LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().isPlaying()) {
            LivePlayer2.getInstance().getMediaPlayer().start();
            LivePlayer2.getInstance().setPaused(false);
        }

        operationLayout.setPlaying(true);
        // requestLiveStatus clears pending polls first, so repeated resumes do not stack poll
        // loops.
        requestLiveStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    private void pausePlayback() {
        if (LivePlayer2.getInstance().isPlayerCreated() && LivePlayer2.getInstance().isPlaying()) {
            LivePlayer2.getInstance().getMediaPlayer().pause();
            LivePlayer2.getInstance().setPaused(true);
        }
        operationLayout.setPlaying(false);
        // Pending status polls are dropped; resumePlayback starts them again.
        stopPolling();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onSendMessage(String message) {

    }

    @Override
    public void onStatusChanged(int status) {

    }

    @Override
    public void onBackClicked() {
        exitPlayer();
    }

    /**
     * Tells the viewer page whether the floating box is shown ('1') or hidden ('0') and sets the
     * box's visibility to match, always on the main thread.
     */
    @Override
    public void onSwitchChanged(final boolean isVideo) {
        runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (isVideo) {
                    if (viewerWebView != null) {
                        NBSWebLoadInstrument.loadUrl(viewerWebView, "javascript:viewShowStatusChange('" + "1" + "')");
                    }
                    videoContainer.setVisibility(View.VISIBLE);
                } else {
                    if (viewerWebView != null) {
                        NBSWebLoadInstrument.loadUrl(viewerWebView, "javascript:viewShowStatusChange('" + "0" + "')");
                    }
                    videoContainer.setVisibility(View.GONE);
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
    }

    @Override
    public void onRetry() {
    }

    /**
     * Action 2 resumes, 1 reloads the current source and 3 exits; every value, including any
     * other, hides the notice and shows the toolbar again.
     */
    @Override
    public void onActionSelected(int operationAction) {
        if (2 == operationAction) {
            // Allowing playback again lets a later onPrepared start the stream instead of pausing
            // it.
            isPlayAllowed = true;
            resumePlayback();
        } else if (1 == operationAction) {
            isPlayAllowed = true;
            reloadPlayer();
        } else if (3 == operationAction) {
            exitPlayer();
        }

        toastLayout.setVisibility(View.GONE);
        operationLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike swapDocAndVideo, moving the video into the main area passes false and hides the
     * floating box with the share page; moving the share page in passes true and the video floats.
     */
    @Override
    public void onSwitchDoc() {
        if (docContainer.getChildAt(0) instanceof WebView) {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(videoTextureView);
            videoContainer.getBgContainer().addView(shareWebView);
            onSwitchChanged(false);
            operationLayout.setVideoVisible(true);
        } else {
            docContainer.removeViewAt(0);
            videoContainer.getBgContainer().removeViewAt(0);
            docContainer.addView(shareWebView);
            videoContainer.getBgContainer().addView(videoTextureView);
            onSwitchChanged(true);
            operationLayout.setVideoVisible(true);
        }
    }

    /**
     * Starts or pauses the media player directly; LivePlayer2's playing and paused flags are left
     * unchanged.
     */
    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (isPlaying) {
            if (LivePlayer2.getInstance().getMediaPlayer() != null) {
                LivePlayer2.getInstance().getMediaPlayer().start();
            }
        } else {
            if (LivePlayer2.getInstance().getMediaPlayer() != null) {
                LivePlayer2.getInstance().getMediaPlayer().pause();
            }
        }
    }

    /**
     * In the portrait layout back stops and closes; in the landscape layout it first leaves
     * landscape, either by unlocking a landscape lock or by switching to portrait.
     */
    @Override
    public void onBack() {
        if (windowStyle == WindowStyle.NORMAL) {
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
    public void onBackPressed() {
        onBack();
    }

    @Override
    public void onShare() {
        // The share popup uses the share parameters carried in rkParams.
        RkSharePopup p = new RkSharePopup(this, rkParams.getShareParams());
        p.show();
    }

    /**
     * Requests the live status once and hands a successful body to handleLiveStatus, which
     * schedules the next poll. A failed response schedules nothing, so polling stops until the
     * next call here.
     */
    private void requestLiveStatus() {
        if (liveParams == null) {
            return;
        }

        pollHandler.removeCallbacksAndMessages(null);

        String PUID = AccountManager.getInstance().getAccount().getPuid();
        String fid = AccountManager.getInstance().getAccount().getFid();
        // The timestamp has hour precision, so the same request yields the same sign for the whole
        // hour.
        String formatType = "yyyyMMddHH";
        SimpleDateFormat format = new SimpleDateFormat(formatType);
        String formatTime = format.format(new Date());
        String key = "SIGN_KEY_PLACEHOLDER";
        // Fields are joined in a fixed order with the key in brackets at the end, e.g.
        // "&courseId=C&fid=F&liveId=L&puid=P&roomId=R&time=T&version=v2[key]"; the signed string
        // must match the server's format exactly.
        String payload = "&courseId=" + liveParams.getCourseId() +
                "&fid=" + fid +
                "&liveId=" + liveParams.getSub_roomid() +
                "&puid=" + PUID +
                "&roomId=" + liveParams.getRoomid() +
                "&time=" + formatTime +
                "&version=v2" +
                "[" + key + "]";

        String sign = DocumentNameUtils.md5(payload);

        // The call yields LiveData observed with this activity as lifecycle owner, and only
        // successful responses are handled.
        RetrofitProvider.createRetrofit("https://api.example/")
                .create(LiveService2.class)
                .getLiveStatusByCourse(liveParams.getCourseId(), liveParams.getRoomid(), liveParams.getSub_roomid(),
                        PUID, fid, formatTime, "v2", sign)
                .observe(this, new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> response) {
                        if (response.isSuccess()) {
                            handleLiveStatus(response.data);
                        }
                    }
                });
    }

    private void stopPolling() {
        pollHandler.removeCallbacksAndMessages(null);
    }

    private void handleLiveStatus(String body) {
        // A response can arrive after the activity is gone; the early return keeps it from
        // touching released views.
        if (ImageLoader2.isActivityDestroyed(this)) {
            return;
        }

        // parseLiveState returns "-1" for any body it cannot read, which matches none of the
        // branches below.
        String state = parseLiveState(body);
        // State 0 shows the not-started notice and stops playback.
        if ("0".equals(state)) {
            loadingBar.setVisibility(View.GONE);
            toastLayout.setContent(R.string.ys_live_not_start).setOperateText(R.string.comment_closed);
            toastLayout.setVisibility(View.VISIBLE);
            stopPlayer();
        } else if ("1".equals(state)) {
            // State 1 prepares the stream only when LivePlayer2 is not flagged as playing, so
            // repeated polls do not restart it.
            if (!LivePlayer2.getInstance().isPlaying()) {
                loadingBar.setVisibility(View.VISIBLE);
                preparePlayer();
                loadingBar.setVisibility(View.GONE);
            }
        } else if ("3".equals(state)) {
            loadingBar.setVisibility(View.GONE);
            toastLayout.setContent(R.string.ys_live_finish).setOperateText(R.string.comment_closed);
            toastLayout.setVisibility(View.VISIBLE);
            videoContainer.setShadeVisible(true);
            stopPlayer();
        }
        // Every other state, including "-1", schedules the next poll in 10 s; clearing the queue
        // first keeps only one poll pending.
        if (!"3".equals(state)) {
            pollHandler.removeCallbacksAndMessages(null);
            pollHandler.postDelayed(pollRunnable, 10 * 1000);
        }
    }

    private void exitPlayer() {
        stopPlayer();
        finish();
    }

    /**
     * Does nothing unless LivePlayer2 flags playback as on; otherwise stops the media player if it
     * exists and clears the flag.
     */
    private void stopPlayer() {
        if (!LivePlayer2.getInstance().isPlaying()) {
            return;
        }

        if (LivePlayer2.getInstance().isPlayerCreated()) {
            LivePlayer2.getInstance().getMediaPlayer().stop();
        }

        LivePlayer2.getInstance().setPlaying(false);
    }


    /**
     * Needs a non-blank stream address and an existing player. The playing flag is set right after
     * prepareAsync, before onPrepared, so the next state-1 poll does not prepare again.
     */
    private void preparePlayer() {
        if (StringUtils3.isBlank(liveParams.getPull_rtmp())) {
            return;
        }

        if (!LivePlayer2.getInstance().isPlayerCreated()) {
            return;
        }

        LivePlayer2.getInstance().loadSource(liveParams.getPull_rtmp());
        LivePlayer2.getInstance().getMediaPlayer().prepareAsync();
        LivePlayer2.getInstance().setPlaying(true);
    }

    /**
     * Reloads the player's current source in accurate mode, passing false for the second argument;
     * if no player exists this does nothing.
     */
    private void reloadPlayer() {
        if (LivePlayer2.getInstance().isPlayerCreated()) {
            LivePlayer2.getInstance().getMediaPlayer().reload(LivePlayer2.getInstance().getMediaPlayer().getDataSource(),
                    false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
        }
    }

    /**
     * Used for player errors without a notice: soft-resets the player, sets the same source again,
     * prepares it, and attaches the stored surface when one exists. An IOException from
     * setDataSource is only printed.
     */
    private void resetPlayer() {
        try {
            if (LivePlayer2.getInstance().isPlayerCreated()) {
                LivePlayer2.getInstance().getMediaPlayer().softReset();
                LivePlayer2.getInstance().getMediaPlayer().setDataSource(LivePlayer2.getInstance().getMediaPlayer().getDataSource());
                LivePlayer2.getInstance().getMediaPlayer().prepareAsync();
                if (surface != null) {
                    LivePlayer2.getInstance().getMediaPlayer().setSurface(surface);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "data" field as text; optString returns a nested object as its JSON text too, and
     * Gson maps it onto Rk46LiveStatus. A missing field gives "", Gson returns null, and the
     * exception is caught, so the result is "-1".
     */
    private String parseLiveState(String body) {
        try {
            JSONObject json = new JSONObject(body);
            String data = json.optString("data");
            Rk46LiveStatus status = GsonHolder.gson().fromJson(data, Rk46LiveStatus.class);
            return status.getState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "-1";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both pages are released before the handlers are cleared and the player listener is
        // removed.
        releaseChatWebView();
        releaseShareWebView();
        // Drops the delayed margin setup if it has not run yet.
        uiHandler.removeCallbacksAndMessages(null);
        stopPolling();

        LivePlayer2.getInstance().removeListener(playerListener);
        LivePlayer2.getInstance().setReleased(true);
        if (LivePlayer2.getInstance().isReleased()) {
            LivePlayer2.getInstance().release();
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads a blank page and clears history, detaches the WebView from whichever container holds
     * it, then destroys it. Nulling the field makes later null checks, such as the one in
     * onUrlChanged, skip it.
     */
    private void releaseShareWebView() {
        if (shareWebView != null) {
            NBSWebLoadInstrument.loadDataWithBaseURL(shareWebView, null, "", "text/html", "utf-8", null);
            shareWebView.clearHistory();

            ViewParent parent = shareWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(shareWebView);
            }

            shareWebView.destroy();
            shareWebView = null;
        }
    }

    /**
     * Same release steps for the viewer page in the chat area.
     */
    private void releaseChatWebView() {
        if (viewerWebView != null) {
            NBSWebLoadInstrument.loadDataWithBaseURL(viewerWebView, null, "", "text/html", "utf-8", null);
            viewerWebView.clearHistory();

            ViewParent parent = viewerWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(viewerWebView);
            }

            viewerWebView.destroy();
            viewerWebView = null;
        }
    }

    @Override
    public void onPortraitEntered() {
        super.onPortraitEntered();
        // Already in the portrait layout; nothing to change.
        if (windowStyle == WindowStyle.NORMAL) {
            return;
        }
        enterNormalMode();
    }

    @Override
    public void onLandscapeEntered() {
        super.onLandscapeEntered();
        if (windowStyle == WindowStyle.LARGE) {
            return;
        }

        enterLargeMode();
    }

    /**
     * Reverse landscape uses the same large layout as landscape.
     */
    @Override
    public void onReverseLandscapeEntered() {
        super.onReverseLandscapeEntered();
        if (windowStyle == WindowStyle.LARGE) {
            return;
        }

        enterLargeMode();
    }

    /**
     * Shows and hides the loading bar from player events, applies scaling mode 2 once the video
     * size is known, and decides whether to start or pause when preparation ends.
     */
    private class PlayerListener implements LivePlayerListener {

        @Override
        public void onReload() {
            // The bar is shown for a reload only while playback is flagged on.
            if (LivePlayer2.getInstance().isPlaying()) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferingStart() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReloadSucceeded() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onBufferingEnd() {
            // The bar is hidden after buffering only while playback is flagged on.
            if (LivePlayer2.getInstance().isPlaying()) {
                loadingBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onPrepared() {
            loadingBar.setVisibility(View.GONE);

            if (LivePlayer2.getInstance().isPlayerCreated()) {

                // The video size is stored on LivePlayer2 so onVideoSizeChanged can tell when it
                // really changes.
                LivePlayer2.getInstance().setVideoWidth(LivePlayer2.getInstance().getMediaPlayer().getVideoWidth());
                LivePlayer2.getInstance().setVideoHeight(LivePlayer2.getInstance().getMediaPlayer().getVideoHeight());
                LogFacade.createWriter().d("rk", "Video Width : " + LivePlayer2.getInstance().getVideoWidth()
                        + " Height : " + LivePlayer2.getInstance().getVideoHeight());

                LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(2);

                // Starts only when playback is allowed; otherwise the player is paused while it is
                // flagged as playing.
                if (isPlayAllowed) {
                    LivePlayer2.getInstance().getMediaPlayer().start();
                } else {
                    if (LivePlayer2.getInstance().isPlaying()) {
                        LivePlayer2.getInstance().getMediaPlayer().pause();
                    }
                }
            }
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            // Zero sizes and sizes equal to the stored ones are ignored; only a real change
            // updates LivePlayer2 and reapplies the scaling mode.
            if (width > 0 && height > 0) {
                if (width != LivePlayer2.getInstance().getVideoWidth() || height != LivePlayer2.getInstance().getVideoHeight()) {
                    LivePlayer2.getInstance().setVideoWidth(mp.getVideoWidth());
                    LivePlayer2.getInstance().setVideoHeight(mp.getVideoHeight());

                    if (LivePlayer2.getInstance().isPlayerCreated()) {
                        LivePlayer2.getInstance().getMediaPlayer().setVideoScalingMode(2);
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode, int extra) {
            // Codes -10002 and -10004 show a reload notice with the code appended to the
            // connect-error text; every other code resets the player without a notice.
            if (errorCode == -10002) {
                toastLayout.setContent(getResources().getString(R.string.cc_connect_error) + errorCode)
                        .setOperateText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else if (errorCode == -10004) {
                toastLayout.setContent(getResources().getString(R.string.cc_connect_error) + errorCode)
                        .setOperateText(R.string.cc_reload);
                toastLayout.setVisibility(View.VISIBLE);
            } else {
                resetPlayer();
            }
        }
    }
}
