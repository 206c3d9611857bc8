/*
 * Builds the passport cookie check URL, with the fid as its query parameter.
 */
package app.mirror;

/**
 * passport cookie相关接口
 *
 */
public final class PassportCookieUrls {

    public static String buildCookieUrl(String fid){
        return String.format("https://login.campus.example/api/cookies?fid=%s", fid);
    }
}
