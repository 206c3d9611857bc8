/*
 * Connects OkHttp's cookie handling to the WebView cookie store through CookieUtils. Cookies for
 * each request are read from that store, and cookies from each response are written back and
 * flushed, so they are shared with WebViews.
 */
package app.http;

import androidx.annotation.NonNull;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class PersistentCookieJar implements CookieJar {

    @NonNull
    @Override
    public List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {
        return CookieUtils.loadCookies(httpUrl);
    }

    @Override
    public void saveFromResponse(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> list) {
        CookieUtils.saveCookies(httpUrl, list);
    }
}
