package com.elnoren.mobile.study.home.mainpage.adapter.viewholder;

import channel.tabs.SavedStateHost;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import app.webview2.RenderGoneWebViewClient;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage.adapter.AbsHomeRecommendViewHolder;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.webapp.jsprotocal.JsExecutor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class RecommmendWebHolder extends AbsHomeRecommendViewHolder implements SavedStateHost {
    /**
     * URLs with this prefix are intercepted in shouldOverrideUrlLoading and never loaded as pages.
     */
    public static final String JS_BRIDGE_PREFIX = "jsbridge://";
    /**
     * Global name under which the JsBridge instance is exposed to page scripts.
     */
    public static final String JS_BRIDGE_NAME = "androidjsbridge";
    /**
     * Substring of a bridge URL that triggers the setDevice call back into the page.
     */
    public static final String NOTIFICATION_READY = "NotificationReady";

    public View bottomView;
    public View dividerView;
    public ImageView deleteView;
    public View reloadView;
    public View containerView;
    public WebView webView;
    /**
     * Bound to the looper of the thread that constructs the holder; JavascriptInterface methods
     * are called on a WebView background thread, so JsBridge posts through this.
     */
    public Handler handler = new Handler();
    /**
     * Last non-null item given to bindData; null until then, and read by onPageFinished and
     * isBridgeOriginAllowed.
     */
    public RecommendData recommendData;
    /**
     * Filled by the ProtocalListener in the constructor; order matters because postNotification
     * stops at the first executor whose protocol name matches.
     */
    public List<JsExecutor> jsExecutors = new ArrayList<>();

    public RecommmendWebHolder(View itemView, ProtocalListener protocalListener) {
        super(itemView);
        containerView = itemView.findViewById(R.id.rl_container);
        bottomView = itemView.findViewById(R.id.rl_bottom);
        deleteView = (ImageView) itemView.findViewById(R.id.iv_del);
        webView = (WebView) itemView.findViewById(R.id.wv_content);
        // Instance field initializers run before the constructor body, so webViewClient is already
        // set here even though it is declared further down.
        NBSWebLoadInstrument.setWebViewClient(webView, webViewClient);
        dividerView = itemView.findViewById(R.id.view_divider_bottom);
        reloadView = itemView.findViewById(R.id.reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Reloading fires onPageStarted, which hides this reload view again.
                webView.reload();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        configureWebView();
        bindProtocalListener(protocalListener);
        webView.addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
    }

    /**
     * Drives the visibility states: the WebView stays INVISIBLE from bindData until
     * onPageFinished, and reloadView shows on errors and hides at each page start.
     */
    public WebViewClient webViewClient = new RenderGoneWebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only RESOURCE items show the bottom bar holding the delete view; other types keep it
            // GONE as bindData left it.
            if (recommendData.getDataType().equals("RESOURCE")) {
                bottomView.setVisibility(View.VISIBLE);
            }
            webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            reloadView.setVisibility(View.GONE);
        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // -1 (unknown error) is ignored
            if (error.getErrorCode() == -1)
                return;
            // A failed image or script in a sub-frame leaves the page usable, so only main-frame
            // failures show the reload button.
            if (!request.isForMainFrame())
                return;
            showReloadButton();
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback used by the WebView before API 23; it reports main-page failures, so
            // no frame check is done here.
            if (errorCode == -1) return;
            showReloadButton();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith(JS_BRIDGE_PREFIX)) {
                if (url.contains(NOTIFICATION_READY)) {
                    NBSWebLoadInstrument.loadUrl(webView, "javascript:jsBridge.setDevice('android')");
                }
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // Web links stay inside this same WebView; any other scheme returns false, which
                // leaves the WebView to handle the URL itself.
                NBSWebLoadInstrument.loadUrl(webView, url);
                return true;
            }
            return false;
        }
    };

    public void showReloadButton() {
        if (reloadView != null) {
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isBridgeOriginAllowed() {
        if (recommendData == null || recommendData.getUrl() == null || webView.getUrl() == null) {
            return false;
        }
        Uri expected = Uri.parse(recommendData.getUrl());
        Uri current = Uri.parse(webView.getUrl());
        if (current.getHost() == null || !current.getHost().equalsIgnoreCase(expected.getHost())) {
            return false;
        }
        return "https".equalsIgnoreCase(current.getScheme())
                || (current.getScheme() != null && current.getScheme().equalsIgnoreCase(expected.getScheme()));
    }

    @Override
    public void bindData(RecommendData recommendData) {
        // Every view is reset first because holders are reused, so state from the previous item
        // must not carry over.
        containerView.setVisibility(View.GONE);
        webView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);

        // On null input the views stay hidden and recommendData keeps its previous value.
        if (recommendData == null) return;
        this.recommendData = recommendData;
        NBSWebLoadInstrument.loadUrl(webView, recommendData.getUrl());
        // The item gives the height in dp; the pixel value is applied to both the WebView and the
        // reload view so the button covers the same area.
        int height = (int) DimensionUtils.dpToPx(webView.getContext(), recommendData.getWebHeight());
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = height;
        webView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = reloadView.getLayoutParams();
        params2.height = height;
        reloadView.setLayoutParams(params2);

        // The divider is 1 dp by default and 10 dp for CLOUMN items; only RESOURCE items get the
        // delete click handler.
        int dividerHeight = (int) DimensionUtils.dpToPx(dividerView.getContext(), 1);
        if (recommendData.getDataType().equals("RESOURCE")) {
            bindItemClick(deleteView, recommendData);
        } else if (recommendData.getDataType().equals("CLOUMN")) {
            dividerHeight = (int) DimensionUtils.dpToPx(dividerView.getContext(), 10);
        }
        ViewGroup.LayoutParams params1 = dividerView.getLayoutParams();
        params1.height = dividerHeight;
        dividerView.setLayoutParams(params1);
        containerView.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the caller fill jsExecutors for this WebView; with a null listener the list stays empty
     * and bridge notifications match nothing.
     */
    public final void bindProtocalListener(ProtocalListener protocalListener) {
        if (protocalListener != null) {
            protocalListener.addJsExecutors(webView, jsExecutors);
        }
    }

    /**
     * Forwards clicks to the base class's recommendListener with the item captured at bind time;
     * with no listener set the click does nothing.
     */
    public final void bindItemClick(View v, RecommendData recommendData) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (recommendListener != null) {
                    recommendListener.onRecommendViewClick(view, recommendData);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    /**
     * JavaScript must be on for both bridge routes; mixed-content compatibility mode lets an https
     * page load some http content.
     */
    public final void configureWebView() {
        WebSettings wvSet = webView.getSettings();
        wvSet.setJavaScriptEnabled(true);
        wvSet.setDomStorageEnabled(true);
        wvSet.setDefaultTextEncodingName("utf-8");
        wvSet.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    public class JsBridge {
        @JavascriptInterface
        public void postNotification(final String name, final String value) {
            LogFacade.createWriter().log(name);
            // The origin check reads webView.getUrl(), which has to run on the WebView's UI
            // thread, so the check and executors run inside this posted task.
            handler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        if (isBridgeOriginAllowed()) {
                            // only the first executor matching the name runs
                            for (JsExecutor e : jsExecutors) {
                                if (e.matchesProtocolName(name)) {
                                    e.execute(value);
                                    break;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });

        }
    }

    /**
     * Implemented by the holder's owner to add executors; it receives the WebView and the holder's
     * live list.
     */
    public interface ProtocalListener {
        void addJsExecutors(WebView webView, List<JsExecutor> executors);
    }

}
