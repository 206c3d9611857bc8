/*
 * Backs an HTTP client's cookie handling with the WebView cookie store, so network calls and web
 * pages share cookies. Saving writes each cookie under the request URL and then syncs. Loading
 * reads the stored cookie string for the URL and parses it back into Cookie objects.
 */
package app.webcookie;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.elnoren.core.ContextHelper;
import com.gartetor.util.StringUtils3;

import app.net3.CookieHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebViewCookieJar implements CookieHandler {
    @Override
    public void saveCookies(HttpUrl url, List<Cookie> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : cookies) {
            // Cookie.toString() yields a Set-Cookie style string, the form that setCookie accepts.
            cookieManager.setCookie(url.url().toString(), cookie.toString());
        }
        CookieSyncManager.createInstance(ContextHelper.getContext()).sync();
    }

    @Override
    public List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> cookieList = new ArrayList<>();
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url.url().toString());
        if(!StringUtils3.isEmpty(cookies)){
            // The stored string holds name=value pairs separated by semicolons; any part that
            // Cookie.parse rejects is skipped.
            String[] cookieArray = cookies.split(";");
            for(String cookie:cookieArray){
                Cookie c = Cookie.parse(url, cookie);
                if(null != c){
                    cookieList.add(c);
                }
            }
        }
        return cookieList;
    }
}
