/*
 * Keeps a title callback and a content-view controller on top of RenderGoneWebViewClient; both are
 * public fields set through plain setters, so other code can also read or replace them directly.
 */
package app.webview2;

import com.gartetor.ui.WebClientCallback;

public class ChromeClientBase extends RenderGoneWebViewClient {
    /**
     * 用于处理 title 回调
     */
    public WebClientCallback webClientCallback;
    /**
     * webContentController 的目的是处理 onShowCustomView 和 onHideCustomView 时，视图样式的改变
     */
    public WebContentView webContentController;

    public void setWebClientCallback(WebClientCallback webClientCallback) {
        this.webClientCallback = webClientCallback;
    }

    public void setWebContentController(WebContentView webContentController) {
        this.webContentController = webContentController;
    }
}
