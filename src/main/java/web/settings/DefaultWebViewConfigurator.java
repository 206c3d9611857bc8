/*
 * Applies one fixed set of WebView settings: JavaScript and DOM storage on, zoom by gesture
 * without on-screen buttons, password and form saving off, the given cache mode, and mixed content
 * and third-party cookies allowed. It also builds the user agent by appending
 * WebClient.studyUserAgent, publishes the unescaped result in WebClient.defaultUserAgent, and sets
 * an escaped copy on the WebView. getSettings returns null until configure has run.
 */
package web.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.android.log.LogFacade;
import com.gartetor.ui.WebClient;

public class DefaultWebViewConfigurator implements WebViewConfigurator {

    public WebSettings settings;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public WebViewConfigurator configure(WebView webView, int cacheMode) {
        this.settings = webView.getSettings();

        this.settings.setJavaScriptEnabled(true);
        this.settings.setAllowFileAccessFromFileURLs(false);

        this.settings.setSavePassword(false);

        //是否支持缩放
        this.settings.setSupportZoom(true);
        //和setSupportZoom()一起用，才能有缩放功能
        this.settings.setBuiltInZoomControls(true);
        this.settings.setUseWideViewPort(true);
        //初始显示要缩放
        this.settings.setLoadWithOverviewMode(true);
        //隐藏缩放按钮
        this.settings.setDisplayZoomControls(false);
        this.settings.setTextZoom(100);
        // 设置插件支持
        this.settings.setPluginState(WebSettings.PluginState.ON);
        this.settings.setAllowFileAccess(true);
        // 设置添加表单数据功能
        this.settings.setSaveFormData(false);
        this.settings.setSavePassword(false);
        // 布局
        this.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        this.settings.setCacheMode(cacheMode);
        //开启 DOM storage API 功能
        this.settings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        String cacheDirPath = webView.getContext().getCacheDir().getAbsolutePath();
        this.settings.setDatabasePath(cacheDirPath);
        this.settings.setDatabaseEnabled(true);
        this.settings.setAllowFileAccessFromFileURLs(false);

        //获得WebView的默认UA：
        String oStudyUA = WebClient.studyUserAgent;
        String defaultUA = this.settings.getUserAgentString() + oStudyUA;
        // The shared field receives the unescaped UA while the WebView gets the escaped form, so
        // the two differ whenever the UA contains non-ASCII or control characters.
        WebClient.defaultUserAgent = defaultUA;
        LogFacade.createConfig().logText("webview_defaultWebSetting_study_ua_" + oStudyUA);
        LogFacade.createConfig().logText("webview_defaultWebSetting_ua_" + defaultUA);
        this.settings.setUserAgentString(escapeUserAgent(defaultUA));

        // Compatibility mode lets an HTTPS page load some insecure subresources, such as images,
        // as the platform decides.
        this.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 支持自动播放
        this.settings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);

        // Runs after the settings and background are applied and before scrollbars and focus are
        // set.
        onAfterConfigure(webView);

        // 设置水平滚动条是否显示
        webView.setHorizontalScrollBarEnabled(true);
        // 设置垂直滚动条是否显示
        webView.setVerticalScrollBarEnabled(true);

        //获得焦点，接受事件响应的状态
        webView.requestFocus(View.FOCUS_DOWN);

        return this;
    }

    @Override
    public WebSettings getSettings() {
        return this.settings;
    }

    /**
     * 将UA中的控制字符和非ASCII字符转义为unicode转义序列
     *
     * @param defaultUA 默认UA
     * @return escaped UA
     */
    public final String escapeUserAgent(final String defaultUA) {

        StringBuffer sb = new StringBuffer();
        int sLength = defaultUA.length();
        for (int i = 0; i < sLength; i++) {
            char ch = defaultUA.charAt(i);
            if (ch <= 0x1F || ch >= 0x7F) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public final void onAfterConfigure(final WebView webView) {
    }

}
