package app.net3;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie相关的操作在具体实现类中处理
 */
public interface CookieHandler {

    /**
     * @param url     网页地址
     * @param cookies 需要保存的cookie列表
     */
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /**
     * @param url 网页地址
     * @return cookie列表
     */
    List<Cookie> loadCookies(HttpUrl url);

}
