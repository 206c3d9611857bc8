/*
 * Bridges OkHttp's CookieJar to a CookieHandler, passing both loading and saving to it; with a
 * null handler nothing is stored and no cookies are sent.
 */
package app.net3;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarAdapter implements CookieJar {
    public final CookieHandler cookieHandler;

    public CookieJarAdapter(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Copying into a fresh list means a null or empty handler result still yields an empty
        // list, never null.
        List<Cookie> cookies = new ArrayList<>();
        if (cookieHandler != null) {
            List<Cookie> storedCookies = cookieHandler.loadCookies(url);
            if (!CommonUtils2.isEmpty(storedCookies)) {
                cookies.addAll(storedCookies);
            }
        }

        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (cookieHandler == null) {
            return;
        }
        cookieHandler.saveCookies(url, cookies);
    }
}
