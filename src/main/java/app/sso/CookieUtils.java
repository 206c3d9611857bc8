/*
 * Wraps the WebView CookieManager singleton to read, write, clear and expire cookies by URL, and
 * runs each operation through SafeRunner so that a failing call yields a default result or is
 * dropped. Reads return either the raw header-style string or a list of entries re-serialized with
 * OkHttp's Cookie. The write helpers turn cookie acceptance on first. The batch write, batch
 * delete and clear helpers each flush once after their changes.
 */
package app.sso;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import app.util4.CommonUtils2;
import app.util4.ResultCallable;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils {

    /**
     * A null URL returns null without touching CookieManager; otherwise this returns the raw
     * "name=value; name2=value2" string that CookieManager holds for the URL.
     */
    public static String getCookie2(final String urlString) {
        if (urlString == null)
            return null;
        return SafeRunner.runOrDefault(null, new ResultCallable<String>() {
            @Override
            public String run() {
                return CookieManager.getInstance().getCookie(urlString);
            }
        });

    }

    /**
     * Splits the raw string on ";" and re-parses each piece against the URL with OkHttp, keeping
     * only entries that parse and print non-blank. For "a=1; b=2" the result holds one entry per
     * cookie in OkHttp's Set-Cookie form, which can carry attributes such as path that the raw
     * string lacks.
     */
    public static List<String> getCookies(final String urlString) {
        return SafeRunner.runOrDefault(new ArrayList<String>(), new ResultCallable<List<String>>() {
            @Override
            public List<String> run() throws Throwable {
                List<String> cookies = new ArrayList<>();

                String cookieString = getCookie2(urlString);
                if (CommonUtils2.isNotBlank(cookieString)) {
                    for (String each : cookieString.split(";")) {
                        Cookie cookie = Cookie.parse(HttpUrl.parse(urlString), each);
                        if (cookie != null) {
                            String cookieStr = cookie.toString();
                            if (CommonUtils2.isNotBlank(cookieStr)) {
                                cookies.add(cookieStr);
                            }
                        }
                    }
                }

                return cookies;
            }
        });
    }

    /**
     * removeAllCookies runs asynchronously and reports its boolean result through the callback;
     * flush asks CookieManager to persist its current store.
     */
    public static void clearCookies(final ValueCallback<Boolean> callback) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                CookieManager.getInstance().removeAllCookies(callback);
                CookieManager.getInstance();
                CookieManager.getInstance().flush();
            }
        });
    }

    /**
     * Acceptance is switched on first so the write is not ignored while cookies are disabled;
     * unlike setCookies, this single write is not followed by a flush.
     */
    public static void setCookie(final String url, final String cookie) {
        if (url == null || cookie == null)
            return;
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setCookie(url, cookie);
            }
        });
    }

    public static void setCookies(final String url, final List<String> cookies) {
        if (url == null || cookies == null)
            return;
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                final CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // Null entries are skipped; each remaining string is handed to CookieManager as
                // one Set-Cookie value for the URL, and one flush follows the whole batch.
                for (String each : cookies) {
                    if (each == null)
                        continue;
                    cookieManager.setCookie(url, each);
                }
                cookieManager.flush();
            }
        });
    }

    /**
     * Removes the named cookies ("name" or "name=value" entries) of the url by writing each one
     * back already expired; a single flush persists the batch.
     */
    public static void deleteCookies(final String url, final List<String> cookies) {
        if (url == null || cookies == null)
            return;
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                final CookieManager cookieManager = CookieManager.getInstance();
                for (String each : cookies) {
                    if (CommonUtils2.isBlank(each))
                        continue;
                    // Keeps only the name: "sid=abc; Path=/" gives "sid", and a bare "sid" stays
                    // "sid".
                    String name = each.split(";")[0].split("=")[0].trim();
                    cookieManager.setCookie(url, name + "=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
                }
                cookieManager.flush();
            }
        });
    }
}
