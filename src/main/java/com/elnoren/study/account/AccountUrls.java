/*
 * Builds full passport page URLs on top of PASSPORT_API_URL.
 */
package com.elnoren.study.account;

public class AccountUrls {

    /**
     * 绑定账号的地址
     */
    public static String bindAccountUrl() {
        return UrlConstants.PASSPORT_API_URL + "v5/login?status=bind&retainStatus=1";
    }

    /**
     * openId登录的地址
     */
    public static String openIdLoginUrl(String fid) {
        // fid replaces %s as given, so a null fid becomes the text "null".
        return String.format(UrlConstants.PASSPORT_API_URL + "v5/login?fid=%s&status=openid4&type=2", fid);
    }

}
