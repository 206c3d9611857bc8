/*
 * Bridges OkHttp cookies and the Android WebView cookie store. loadCookies reads the store's
 * cookie header for a url and parses it into Cookie objects. saveCookies, setCookiesForUrl and
 * saveResponseCookies write cookie strings back and flush them to storage. PersistentCookieJar
 * uses the first two, so the OkHttp client and WebViews see one shared set of cookies.
 */
package app.http;

import android.webkit.CookieManager;

import androidx.annotation.NonNull;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils {

    public static String getCookies(@NonNull String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static List<Cookie> loadCookies(@NonNull HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        // CookieManager gives one "a=1; b=2" string, or null when it holds nothing for the url.
        String cookiesStr = getCookies(url.toString());
        if (cookiesStr != null) {
            String[] cookieArray = cookiesStr.split(";");
            for (String item : cookieArray) {
                // Each piece, such as " b=2" with its leading space, is parsed against the url;
                // pieces Cookie.parse rejects come back null and are dropped.
                Cookie cookie = Cookie.parse(url, item);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

    public static void saveCookies(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
        CookieManager.getInstance().setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            if (cookie != null) {
                // Cookie.toString gives the Set-Cookie form, attributes included, which
                // CookieManager accepts.
                CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
            }
        }
        // flush writes the in-memory cookies to persistent storage.
        CookieManager.getInstance().flush();
    }

    public static void setCookiesForUrl(@NonNull String url, @NonNull List<String> cookies) {
        CookieManager.getInstance().setAcceptCookie(true);
        for (String cookie : cookies) {
            if (cookie != null) {
                CookieManager.getInstance().setCookie(url, cookie);
            }
        }
        CookieManager.getInstance().flush();
    }

    public static void saveResponseCookies(@NonNull URLConnection connection) {
        Map<String, List<String>> header = connection.getHeaderFields();
        // Each raw Set-Cookie value is stored against the connection's url; a connection without
        // that header stores nothing.
        List<String> cookies = header != null ? header.get("Set-Cookie") : null;
        if (cookies != null) {
            setCookiesForUrl(connection.getURL().toString(), cookies);
        }
    }
}
