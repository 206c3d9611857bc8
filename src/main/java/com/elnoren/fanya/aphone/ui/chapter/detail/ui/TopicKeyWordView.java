/*
 * Shows a collapsible panel whose title row opens or closes a WebView showing the word cloud for
 * topicId. Expanding loads the word-cloud URL built from the id, and collapsing only hides the
 * content. The shared webViewClient answers the page's jsbridge ready notice by telling the page
 * it runs on Android. It also hides the reload button when a page starts and shows it on most load
 * errors. The reload button reloads the current page. setTopicId must be called before expanding,
 * because the id is read only at the moment of expansion.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.webview2.RenderGoneWebViewClient;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

@NBSInstrumented
public class TopicKeyWordView extends RelativeLayout {
    public static final String JS_BRIDGE_SCHEME = "jsbridge://";
    public static final String JS_BRIDGE_NAME = "androidjsbridge";
    public static final String NOTIFICATION_READY = "NotificationReady";

    public View rootView;
    public View contentLayout;
    public WebView webView;
    public View reloadButton;
    public TextView wordCloudTitle;

    public boolean expanded;
    public long topicId;

    public TopicKeyWordView(Context context) {
        this(context,null);
    }

    public TopicKeyWordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicKeyWordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The content is reloaded on every expansion rather than kept from an earlier one. With
     * topicId left at 0 (or negative), the panel opens on whatever the WebView last showed, or on
     * nothing.
     */
    public void setExpanded(boolean expanded) {
        if (expanded) {
            wordCloudTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            contentLayout.setVisibility(VISIBLE);
            this.expanded = true;
            if (topicId  > 0)
                NBSWebLoadInstrument.loadUrl((View) webView, ApiUrls.buildWordCloudUrl(topicId));
        } else {
            wordCloudTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            contentLayout.setVisibility(GONE);
            this.expanded = false;
        }
    }

    /**
     * Called from the constructor after super(), when the webViewClient field initializer has
     * already run, so the client passed here is non-null. The views must be found before
     * initWebSettings and before setExpanded, which dereference webView, wordCloudTitle and
     * contentLayout.
     */
    public final void initViews() {
        rootView = View.inflate(getContext(), R.layout.view_topic_keyword, this);
        contentLayout = rootView.findViewById(R.id.rlContent);
        webView = rootView.findViewById(R.id.webView);
        // Routes the client through the instrumentation wrapper when webView is a WebView,
        // otherwise sets it directly.
        if((Object)webView instanceof WebView)
            NBSWebLoadInstrument.setWebViewClient((WebView) (Object)webView, webViewClient);
        else
            webView.setWebViewClient(webViewClient);
        reloadButton = rootView.findViewById(R.id.reload);
        // Hidden until a load error calls showReloadButton.
        reloadButton.setVisibility(GONE);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                webView.reload();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        initWebSettings();

        wordCloudTitle = rootView.findViewById(R.id.tvWordCloud);
        wordCloudTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Toggles from the current flag, so each tap alternates between expanding (and
                // reloading) and collapsing.
                setExpanded(!expanded);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public final void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the page's jsBridge object, which the client calls after the
        // ready notice.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Also the client the page's jsbridge links reach, so its URL handling defines the bridge
     * protocol: jsbridge links are consumed here, while http(s) and other links fall through to
     * the WebView.
     */
    public WebViewClient webViewClient = new RenderGoneWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String url = uri.toString();
            // Bridge URLs are never loaded as pages, since this branch returns true. Only a URL
            // containing NotificationReady triggers a reply, which runs
            // jsBridge.setDevice('android') in the page; other bridge messages are ignored.
            if (url.startsWith(JS_BRIDGE_SCHEME)) {
                // 处理jsbridge
                if (url.contains(NOTIFICATION_READY)) {
                    //页面加载完成通知
                    if(!((Object)webView instanceof View))
                        webView.loadUrl("javascript:jsBridge.setDevice('android')");
                    else
                        NBSWebLoadInstrument.loadUrl((View) webView, "javascript:jsBridge.setDevice('android')");
                }
                return true;
            }
            // http and https links are loaded into this view's webView, and false is returned,
            // leaving navigation to the WebView.
            if (url.startsWith("http:") || url.startsWith("https:")) {
                if(!((Object)webView instanceof View))
                    webView.loadUrl(url);
                else
                    NBSWebLoadInstrument.loadUrl((View) webView, url);
                return false;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A new load clears any reload button left from an earlier failure.
            reloadButton.setVisibility(GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView is made visible only once a page has finished.
            webView.setVisibility(VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogFacade.createWriter().getLogger().w("TopicKeyWordView", "WebView onReceivedError errorCode=" + errorCode + ",description=" + description + ",failingUrl=" + failingUrl);
            // Errors with code -1 or -10 are only logged. Any other code shows the reload button
            // and is passed on to the superclass.
            if (errorCode != -1 && errorCode != -10) {
                showReloadButton();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            LogFacade.createWriter().getLogger().w("TopicKeyWordView", "WebView onReceivedError2 errorCode=" + error.getErrorCode() + ",description=" + error.getDescription().toString() + ",failingUrl=" + request.getUrl().toString());
            // Same filter as the older callback, applied to the request-based error reported on
            // newer API levels.
            if (error.getErrorCode() != -1 && error.getErrorCode() != -10) {
                showReloadButton();
                super.onReceivedError(view, request, error);
            }
        }
    };

    public void showReloadButton() {
        // Null check allows a call before initViews has found the button.
        if (reloadButton != null)
            reloadButton.setVisibility(VISIBLE);
    }

    public void loadUrl(String url) {
        // Does nothing when webView is null; otherwise it loads through the instrumentation
        // wrapper as the client does.
        if(webView != null) {
            if(!((Object)webView instanceof View))
                webView.loadUrl(url);
            else
                NBSWebLoadInstrument.loadUrl((View) webView, url);
        }
    }

    /**
     * Only stores the id; nothing loads until the next setExpanded(true).
     */
    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
