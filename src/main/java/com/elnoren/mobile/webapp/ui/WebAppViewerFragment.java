package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.libhtmleditor.ui.HtmlEditorBridge;
import com.elnoren.library.app.MessageHost;
import com.elnoren.library.app.MessageReceiver;
import com.elnoren.mobile.webapp.ProtocolRegistry;
import com.elnoren.mobile.webapp.WebBackNavigator;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.WebViewerView;
import com.elnoren.mobile.webapp.ui.toolbar.WebToolbar;
import com.gartetor.R;
import com.gartetor.ui.WebClient;
import com.gartetor.ui.WebClientCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.web.BridgeCallback;
import app.web.WebViewConfigurator;
import app.webview2.ContentWebViewClient;
import app.webview2.MediaWebChromeClient;
import app.webview2.WebViewHolder;

/**
 * A web page screen: a WebToolbar over a WebView driven by a WebClient. It loads the page its
 * WebViewerParams ("webViewerParams" argument) name, POSTing the params' fields when there are
 * some, titles the toolbar from the params or from the page, and steps back through the page's
 * history before the screen closes (the close button shows while there is history).
 * Hosts talk to the page through {@link #sendJsEvent(String, String)} (jsBridge events); the page calls the
 * app through androidjsbridge.postNotification(name, json), handed to the protocol handler of that name
 * (ProtocolRegistry), which answers with jsBridge events.
 */
public class WebAppViewerFragment extends BaseFragment implements MessageReceiver, WebViewerView {

    public interface OnLoadUrlListener {
        void onLoadFinish();
    }

    public interface OnKeyboardShowListener {
        void keyboardShow(boolean isShow);
    }

    public static final String ARG_PARAMS = "webViewerParams";
    public static final String ARG_PAGE_ID = "WebAppViewerFragment_pageId";
    public static final String JS_BRIDGE_NAME = "androidjsbridge";

    public Activity hostActivity;
    public View rootView;
    public WebToolbar toolbar;
    public WebView webView;
    public WebClient webClient;
    public WebClientCallback webViewListener;
    public WebViewerParams viewerParams;
    public WebBackNavigator historyNavigator;
    public String pageId;
    /** A download started from the page, cancelled when the screen is left. */
    public static String sharedUrl;
    public boolean interceptSwipeBack;
    /** Per host: 0 checked by the server, 1 trusted; handed on to pages opened from this one. */
    public HashMap<String, Integer> hostPolicies = new HashMap<>();

    public OnLoadUrlListener loadUrlListener;
    public OnKeyboardShowListener keyboardListener;
    public BridgeCallback fragmentListener;
    public WebViewConfigurator scrollListener;
    public boolean toolbarVisible = true;
    /** The toolbar's title shows; off where the toolbar holds another view (a search box). */
    public boolean showTitle = true;
    /** The page searches through a search box in the toolbar: the page's own title is not taken. */
    public boolean searchMode;
    public boolean fullScreen;
    public Integer statusBarColor;
    public int pageMode = -1;
    public boolean refreshOnResume;
    public int refreshMode;
    public boolean configRefresh;
    public int configType;
    /** Reload when the screen comes back after this long; 0 = never. */
    public long timeoutMillis;
    public boolean keyboardVisible;
    public int keyboardHeightDelta;
    public boolean resumed;
    public ProtocolRegistry protocolRegistry = new ProtocolRegistry();
    /** Screen y of the last touch on the page: where the input the user tapped sits. */
    public float lastTouchY;
    public HtmlEditorBridge jsBridgeInjector;
    public int monitorTopView;
    public long monitorInterval;

    public static WebAppViewerFragment newInstance(WebViewerParams params) {
        return newInstance(null, params);
    }

    public static WebAppViewerFragment newInstance(String pageId, WebViewerParams params) {
        WebAppViewerFragment fragment = new WebAppViewerFragment();
        attachParams(fragment, params);
        if (pageId != null) {
            fragment.getArguments().putString(ARG_PAGE_ID, pageId);
        }
        return fragment;
    }

    public static void attachParams(WebAppViewerFragment fragment, WebViewerParams params) {
        Bundle bundle = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
        bundle.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
        if (context instanceof MessageHost) {
            ((MessageHost) context).addMessageReceiver(this);
        }
    }

    @Override
    public void onDetach() {
        if (hostActivity instanceof MessageHost) {
            ((MessageHost) hostActivity).removeMessageReceiver(this);
        }
        super.onDetach();
    }

    /** A message the host activity was sent (a result handed on by code); a plain page takes none. */
    @Override
    public void deliver(Activity activity, int messageCode, Bundle params) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerUtil.getInstance().register(this);
        Bundle args = getArguments();
        if (args != null) {
            viewerParams = args.getParcelable(ARG_PARAMS);
            pageId = args.getString(ARG_PAGE_ID);
        }
        if (viewerParams != null && viewerParams.getHosts() != null) {
            hostPolicies.putAll(viewerParams.getHosts());
        }
    }

    public int getLayoutId() {
        return R.layout.fragment_web_app_viewer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        onLayoutReady(rootView);
        return rootView;
    }

    public void initView(View rootView) {
        toolbar = rootView.findViewById(R.id.web_view_fragment_toolbar);
        webView = rootView.findViewById(R.id.web_view_fragment_web_view);
        if (toolbar != null) {
            toolbar.setVisibility(toolbarVisible && !fullScreen ? View.VISIBLE : View.GONE);
            if (viewerParams != null && !TextUtils.isEmpty(viewerParams.getTitle())) {
                toolbar.setTitle(viewerParams.getTitle());
            }
            toolbar.getLeftWebAction().setActionText(R.string.back);
            toolbar.getLeftWebAction().setOnClickListener(v -> {
                if (!onBackPressed() && hostActivity != null) {
                    hostActivity.finish();
                }
            });
            toolbar.getLeftWebClose().setOnClickListener(v -> {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            });
            toggleCloseAction(false);
        }
        setupWebClient();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    /** Hook for screens with their own layout: called once the views exist. */
    public void onLayoutReady(View view) {
    }

    public void setupWebClient() {
        // The page's events (load finished, title, history) reach webViewListener through these clients.
        ContentWebViewClient viewClient = new ContentWebViewClient();
        webClient = WebClient.with(webView)
                .setWebViewClient(viewClient)
                .setWebChromeClient(new MediaWebChromeClient(hostActivity))
                .create();
        // A page that fails to load shows the viewer's reload message (tap to load it again).
        WebViewHolder holder = new WebViewHolder(rootView, webClient);
        viewClient.setWebContentController(holder);
        webClient.setWebViewHolder(holder);
        historyNavigator = new WebBackNavigator(webClient);
        webViewListener = new WebClientCallback() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoaded(view, url);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (toolbar != null && !searchMode && (viewerParams == null || TextUtils.isEmpty(viewerParams.getTitle()))
                        && title != null) {
                    toolbar.setTitle(title);
                }
            }

            @Override
            public void onUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                toggleCloseAction(canPopHistory());
            }
        };
        webClient.setClientCallback(webViewListener);
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
        webView.setOnTouchListener((v, event) -> {
            lastTouchY = event.getRawY();
            return false;
        });
        webView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
            if (scrollListener != null) {
                scrollListener.configure(webView);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewerParams != null && !TextUtils.isEmpty(viewerParams.getUrl())) {
            loadParams(viewerParams);
        } else {
            loadHtml(viewerParams != null ? viewerParams.getHtml() : null);
        }
    }

    /** Loads a page that has no url: the params' html here; a page that builds its own content loads it. */
    public void loadHtml(String html) {
        if (webClient != null && !TextUtils.isEmpty(html)) {
            webClient.getWebView().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /** Opens the page the params name: POSTs their fields when there are some. */
    public void loadParams(WebViewerParams params) {
        viewerParams = params;
        if (params == null || webClient == null) {
            return;
        }
        if (params.getPostFields() != null) {
            webClient.postUrl(params.getUrl(), params.getTitle(), 1, params.getPostFields(), null);
        } else if (!TextUtils.isEmpty(params.getUrl())) {
            webClient.openUrl(params.getUrl(), params.getTitle(), null);
        }
    }

    public void onPageLoaded(WebView webView, String url) {
        toggleCloseAction(canPopHistory());
        if (loadUrlListener != null) {
            loadUrlListener.onLoadFinish();
        }
    }

    public boolean canPopHistory() {
        return webClient != null && webClient.canGoBack();
    }

    public boolean hasPrevious() {
        return canPopHistory();
    }

    /** Steps back one page; false when the page has no history, so the screen may close. */
    public boolean onBackPressed() {
        if (sharedUrl != null) {
            com.elnoren.download.DownloadManager.cancelTask(sharedUrl);
            sharedUrl = null;
        }
        if (!canPopHistory()) {
            return false;
        }
        webClient.goBack();
        toggleCloseAction(canPopHistory());
        return true;
    }

    public void reloadPage() {
        if (viewerParams != null && !TextUtils.isEmpty(viewerParams.getUrl())) {
            loadParams(viewerParams);
        } else if (webClient != null) {
            webClient.reload();
        }
    }

    /** The close button shows while the back button would only step back through the page. */
    public void toggleCloseAction(boolean show) {
        if (toolbar != null && toolbar.getLeftWebClose() != null) {
            toolbar.getLeftWebClose().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Stops whatever audio or video the page is playing. */
    public void stopSubjectAudio() {
        if (webClient != null) {
            webClient.evaluateJs("document.querySelectorAll('audio,video').forEach(function(m){m.pause();})");
        }
    }

    /** The page's calls to the app: run on the main thread by the handler of that protocol name. */
    public class JsBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String param) {
            if (hostActivity != null) {
                hostActivity.runOnUiThread(() -> dispatchProtocol(name, param));
            }
        }
    }

    /** Hands a page's call to its protocol handler; false when no handler answers that name or the call's sign fails. */
    public boolean dispatchProtocol(String name, String param) {
        if (hostActivity == null || hostActivity.isFinishing() || !ProtocolRegistry.checkJsSign(viewerParams, param)) {
            return false;
        }
        BaseJsExecutor executor = protocolRegistry.findProtocol(name, hostActivity, webClient);
        if (executor == null) {
            return false;
        }
        executor.setFragment(this);
        executor.setWebAppListener(this);
        executor.setParams(viewerParams);
        executor.execute(param);
        return true;
    }

    /**
     * A result for a screen a protocol handler started; true when a handler waited for its code. Otherwise every handler
     * sees it: most start their screens (from this fragment or its activity) without recording the code, and tell
     * their own request codes apart.
     */
    public boolean onProtocolResult(int requestCode, int resultCode, Intent data) {
        for (BaseJsExecutor executor : protocolRegistry.getHandlers()) {
            if (executor.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        for (BaseJsExecutor executor : new ArrayList<>(protocolRegistry.getHandlers())) {
            executor.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!onProtocolResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public WebClient getWebClient() {
        return webClient;
    }

    public void sendJsEvent(String name, String json) {
        if (webClient != null) {
            webClient.callbackToJs(name, json);
        }
    }

    public void sendRefreshEvent(int type) {
        try {
            sendJsEvent("CLIENT_REFRESH_EVENT", new JSONObject().put("type", type).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLoadUrlListener(OnLoadUrlListener listener) {
        this.loadUrlListener = listener;
    }

    public void setKeyboardListener(OnKeyboardShowListener listener) {
        this.keyboardListener = listener;
    }

    /** Takes the events the page raises through the bridge: (data, type). */
    public void setFragmentListener(BridgeCallback listener) {
        this.fragmentListener = listener;
    }

    /** Told on every scroll of the page. */
    public void setScrollListener(WebViewConfigurator listener) {
        this.scrollListener = listener;
    }

    public void setShowTitle(boolean show) {
        showTitle = show;
        if (toolbar != null) {
            toolbar.getTitleView().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
        if (toolbar != null) {
            toolbar.setVisibility(visible && !fullScreen ? View.VISIBLE : View.GONE);
        }
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (hostActivity != null) {
            if (fullScreen) {
                hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        setToolbarVisible(toolbarVisible);
    }

    public void setStatusBarColor2(int color) {
        statusBarColor = color;
    }

    public void updateStatusBar() {
        if (statusBarColor != null && hostActivity != null) {
            hostActivity.getWindow().setStatusBarColor(statusBarColor);
        }
    }

    public void setPageMode(int mode) {
        this.pageMode = mode;
    }

    /** The page is told CLIENT_REFRESH_EVENT with this mode when the screen is next resumed. */
    public void setRefreshOnResume(boolean refresh, int mode) {
        refreshOnResume = refresh;
        refreshMode = mode;
        refreshIfResumed();
    }

    /** The page's configuration of this type changed: tell it when the screen is next resumed. */
    public void setConfigRefresh(boolean refresh, int type) {
        configRefresh = refresh;
        configType = type;
        refreshIfResumed();
    }

    private void refreshIfResumed() {
        if (!resumed) {
            return;
        }
        if (refreshOnResume) {
            refreshOnResume = false;
            sendRefreshEvent(refreshMode);
        }
        if (configRefresh) {
            configRefresh = false;
            sendRefreshEvent(configType);
        }
    }

    public boolean isTimeoutEnabled() {
        return timeoutMillis > 0;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    /** Whether the screen may close: no protocol of the page holds it. */
    public boolean allProtocolsReady() {
        return true;
    }

    public boolean isInterceptSwipeBack() {
        return interceptSwipeBack;
    }

    public void setInterceptSwipeBack(boolean interceptSwipeBack) {
        this.interceptSwipeBack = interceptSwipeBack;
    }

    /** CLIENT_MONITOR_TOP_VIEW: the page's enable and interval (ms), kept for the viewer. */
    @Override
    public void updateProgress(int progress, long duration) {
        monitorTopView = progress;
        monitorInterval = duration;
    }

    @Override
    public boolean isToolbarVisible() {
        return toolbarVisible && !fullScreen;
    }

    @Override
    public boolean canNavigateBack() {
        return canPopHistory();
    }

    @Override
    public void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** CLIENT_TOOLBAR_TYPE: the page's toolbar type, kept in its params. */
    @Override
    public void setRightMenuCount(int count) {
        if (viewerParams != null) {
            viewerParams.setToolbarType(count);
        }
    }

    /** CLIENT_FORCE_ORIENTATION: the page's Orientation, as the activity's requested orientation. */
    @Override
    public void setProgress(int progress) {
        if (hostActivity != null) {
            hostActivity.setRequestedOrientation(progress);
        }
    }

    /** CLIENT_FULL_SCREEN: enabled 1 shows the page full screen, any other value with the bar. */
    @Override
    public void setWebViewVisibility(int visibility) {
        setFullScreen(visibility == 1);
    }

    /** CLIENT_CUSTOM_TOPBTN: the title's chooser arrow, -1 none, 0 closed, 1 open. */
    @Override
    public void setActionBarVisibility(int visibility) {
        if (toolbar != null) {
            int arrow = visibility == 1 ? R.drawable.arrow_up : visibility == 0 ? R.drawable.arrow_down : 0;
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
        }
    }

    @Override
    public void setBackButtonVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.getLeftWebAction().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** CLIENT_SWIPE_EXIT: forbiddenFlag 1 holds the swipe back off. */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        setInterceptSwipeBack(enabled);
    }

    /** The page can't be scrolled either way (it fits the view), so it can't be moved above the keyboard. */
    public boolean isScrollLocked() {
        return webView == null || (!webView.canScrollVertically(1) && !webView.canScrollVertically(-1));
    }

    /** Screen y of the bottom of the input being edited: where the user last touched the page. */
    public float getInputBottom() {
        return lastTouchY;
    }

    /** The editor bridge on this page's web view (the page's HH editor), made when first asked for. */
    public HtmlEditorBridge getJsBridgeInjector() {
        if (jsBridgeInjector == null && webView != null) {
            jsBridgeInjector = new HtmlEditorBridge(webView);
        }
        return jsBridgeInjector;
    }

    public void scrollWebTo(int x, int y) {
        if (webView != null) {
            webView.scrollTo(x, y);
        }
    }

    public void scrollWebToTop() {
        scrollWebTo(0, 0);
    }

    public View getRootView() {
        return rootView;
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public int getKeyboardHeightDelta() {
        return keyboardHeightDelta;
    }

    /** Called when the soft keyboard comes up over the page; editors close their panels. */
    public void onKeyboardShown() {
    }

    /** Tells the keyboard listener when the soft keyboard comes up or goes (the visible frame shrinks). */
    public final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = () -> {
        if (rootView == null) {
            return;
        }
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int screenHeight = rootView.getRootView().getHeight();
        keyboardHeightDelta = Math.max(0, screenHeight - frame.bottom);
        boolean visible = screenHeight > 0 && keyboardHeightDelta > screenHeight / 4;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            if (keyboardListener != null) {
                keyboardListener.keyboardShow(visible);
            }
            if (visible) {
                onKeyboardShown();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        protocolRegistry.resumeAll();
        refreshIfResumed();
    }

    @Override
    public void onPause() {
        resumed = false;
        protocolRegistry.pauseAll();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        }
        protocolRegistry.destroyAll();
        if (webClient != null) {
            webClient.destroy();
        }
        super.onDestroyView();
    }
}
