/*
 * Stores and reads OkHttp cookies through the WebView's shared CookieManager, so HTTP clients and
 * WebViews see the same cookies for a URL.
 */
package app.net3;

import android.webkit.CookieManager;

import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 默认使用的是WebView的CookieManager来管理Cookie
 */
public class WebCookieHandler implements CookieHandler {

    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            // Each cookie is written separately under the full request URL in its Set-Cookie
            // string form.
            cookieManager.setCookie(url.url().toString(), cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String cookieString = CookieManager.getInstance().getCookie(url.url().toString());
        if (!CommonUtils2.isEmpty(cookieString)) {
            // CookieManager returns one "a=1; b=2" string; each part is parsed against the url,
            // and parts that fail to parse are dropped.
            String[] split = cookieString.split(";");
            for (String temp : split) {
                Cookie cookie = Cookie.parse(url, temp);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }

}
