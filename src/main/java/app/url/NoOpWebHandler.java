package app.url;

import android.content.Context;

import com.elnoren.webkit.Page;
import com.elnoren.webkit.WebLink;

import web.launcher.LinkInterceptor;

/**
 * Link interceptor that does nothing: it resolves no URL, handles no action, injects no script,
 * opens no link and allows no URL.
 */
public class NoOpWebHandler implements LinkInterceptor {
    @Override
    public String resolveUrl(Context context, WebLink link) {
        return null;
    }

    @Override
    public boolean handleAction(String action, String argument, String extra) {
        return false;
    }

    @Override
    public void injectScript(Context context, Page page, String script) {

    }

    @Override
    public void open(Context context, WebLink link) {

    }

    @Override
    public boolean isAllowed(String url, String host) {
        // Every URL is refused.
        return false;
    }
}
