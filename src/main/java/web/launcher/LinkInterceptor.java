/*
 * Defines the callbacks the web layer needs to resolve links, filter URLs, inject scripts into
 * pages, handle actions and open links; the app registers one implementation through
 * WebBridgeManager.init.
 */
package web.launcher;

import android.content.Context;

import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

public interface LinkInterceptor {

    String resolveUrl(Context context, WebLink link);

    boolean isAllowed(String page, String url);

    void injectScript(Context context, Page page, String url);

    boolean handleAction(String action, String extra, String data);

    /** Opens the link in the app's web viewer. */
    void open(Context context, WebLink link);
}
