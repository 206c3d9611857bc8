/*
 * Sits between OkHttp's cookie callbacks and CookieUtils. Save turns Cookie objects into text, and
 * load splits the stored text on semicolons and parses each piece back against the requesting URL.
 */
package app.net2;

import app.sso.CookieUtils;
import app.util4.SafeRunner;
import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.ThrowingRunnable;
import app.net3.CookieHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Stores cookies as their string form per URL through CookieUtils; failures are swallowed by
 * SafeRunner.
 */
public class CookieHandlerImpl implements CookieHandler {

    @Override
    public void saveCookies(final HttpUrl url, final List<Cookie> cookies) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // A null url or list stores nothing, leaving any earlier cookies for that URL in
                // place.
                if (url == null) {
                    return;
                }
                if (cookies == null) {
                    return;
                }
                List<String> cookiesBeans = new ArrayList<>();
                for (Cookie cookie : cookies) {
                    cookiesBeans.add(cookie.toString());
                }
                // The whole list goes over in one call, keyed by the URL's full string with the
                // query included.
                CookieUtils.setCookies(url.toString(), cookiesBeans);
            }
        });
    }

    @Override
    public List<Cookie> loadCookies(final HttpUrl url) {
        // An empty list is supplied as the default value; a null url is not checked here and
        // throws inside the callable.
        return SafeRunner.runOrDefault(new ArrayList<Cookie>(), new ResultCallable<List<Cookie>>() {
            @Override
            public List<Cookie> run() throws Throwable {
                List<Cookie> cookies = new ArrayList<>();
                String cs = CookieUtils.getCookie2(url.toString());
                if (CommonUtils2.isNotBlank(cs)) {
                    String[] sps = cs.split(";");
                    for (String s : sps) {
                        // Cookie.parse returns null for a piece it cannot read, and that piece is
                        // skipped rather than failing the load.
                        Cookie cookie = Cookie.parse(url, s);
                        if (cookie != null) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        });
    }
}
