/*
 * Base URLs and one full endpoint for the login services. Each base ends with "/", as Retrofit
 * requires for relative paths.
 */
package com.elnoren.study.account;

public interface UrlConstants {
    //验证码登录接口域名
    String PASSPORT_API_URL = "https://passport2-api.edu.example/";
    //sso登录接口域名
    String SSO_URL = "https://sso.edu.example/";
    //FySSO登录接口域名
    String FYSSO_URL = "https://fysso.edu.example/";
    //passport域名
    String PASSPORT_URL = "https://passport2.edu.example/";
    //直接登录接口地址
    String USER_LOGIN_URL = "https://sso.edu.example/apis/login/userLogin.do";
}
