/*
 * Contract for applying setup to a given WebView instance.
 */
package app.web;

import android.webkit.WebView;

public interface WebViewConfigurator {
    void configure(WebView webView);
}
