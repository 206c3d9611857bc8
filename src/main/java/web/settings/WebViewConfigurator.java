/*
 * Applies WebView settings for a cache mode and exposes the resulting WebSettings.
 */
package web.settings;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface WebViewConfigurator {

    WebViewConfigurator configure(WebView webView, int cacheMode);

    WebSettings getSettings();
}
