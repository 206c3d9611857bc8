/*
 * Converts between OkHttp Cookie objects and the string-based store in app.sso.CookieUtils.
 * Loading parses the stored string for a URL into cookies, saving writes each cookie's string
 * form, and toHeader builds a Cookie request header value.
 */
package app.cookie;

import androidx.annotation.NonNull;

import app.util4.CommonUtils2;


import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookieUtils {
  /**
   * Joins name=value pairs with "; ", so cookies a=1 and b=2 give "a=1; b=2"; an empty list gives
   * "".
   */
  public static String toHeader(@NonNull List<Cookie> cookies) {
    StringBuilder cookieHeader = new StringBuilder();
    for (int i = 0, size = cookies.size(); i < size; i++) {
      if (i > 0) {
        cookieHeader.append("; ");
      }
      Cookie cookie = cookies.get(i);
      cookieHeader.append(cookie.name()).append('=').append(cookie.value());
    }
    return cookieHeader.toString();
  }

  public static List<Cookie> loadCookies(@NonNull HttpUrl url) {
    List<Cookie> cookies = new ArrayList<>();
    String cks = app.sso.CookieUtils.getCookie2(url.toString());
    if (!CommonUtils2.isBlank(cks)) {
      String[] cksArr = cks.split(";");
      for (String c : cksArr) {
        // Any piece that Cookie.parse rejects comes back null and is dropped.
        Cookie cookie = Cookie.parse(url, c);
        if (cookie != null) {
          cookies.add(cookie);
        }
      }
    }
    return cookies;
  }

  public static void saveCookies(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
    List<String> cookieStrs = new ArrayList<>();
    for (Cookie cookie : cookies) {
      cookieStrs.add(cookie.toString());
    }
    app.sso.CookieUtils.setCookies(url.toString(), cookieStrs);
  }
}
