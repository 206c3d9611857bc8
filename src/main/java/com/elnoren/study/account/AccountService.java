/*
 * Retrofit declarations for the login endpoints. The three form-login methods take the URL through
 * @Url, which overrides the Retrofit base URL when absolute, and take a prepared body. The other
 * methods post to fixed paths relative to the base URL the caller builds Retrofit with.
 */
package com.elnoren.study.account;

import okhttp3.RequestBody;
import retrofit2.Call;

public interface AccountService {

    /**
     * Used by LoginApi.loginWithUrl. The three form-login methods share this shape and differ only
     * in which LoginApi method calls them.
     */
    @retrofit2.http.POST
    Call<LoginResult> postFormLogin(@retrofit2.http.Url String url, @retrofit2.http.Body RequestBody body);

    /**
     * Used by LoginApi.loginUser.
     */
    @retrofit2.http.POST
    Call<LoginResult> postUserLogin(@retrofit2.http.Url String url, @retrofit2.http.Body RequestBody body);

    /**
     * Used by LoginApi.loginByUrl.
     */
    @retrofit2.http.POST
    Call<LoginResult> postDynamicLogin(@retrofit2.http.Url String url, @retrofit2.http.Body RequestBody body);

    /**
     * 获取验证码
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api/sendcaptcha")
    Call<RequestCodeResult> sendCaptcha(@retrofit2.http.Field("to") String to, @retrofit2.http.Field("countrycode") String code,
                                        @retrofit2.http.Field("type") String type, @retrofit2.http.Field("time") long time, @retrofit2.http.Field("enc") String enc);

    /**
     * 验证码登录
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("v11/loginregister")
    Call<PassportResult> loginRegister(@retrofit2.http.Field("logininfo") String info, @retrofit2.http.Field("cfid") String ppt,
                                       @retrofit2.http.Field("countrycode") String code, @retrofit2.http.Field("loginType") int loginType, @retrofit2.http.Field("roleSelect") boolean roleSelect);

    /**
     * 切换账号
     */
    @retrofit2.http.FormUrlEncoded
    @retrofit2.http.POST("api/switchlogin")
    Call<PassportResult> switchLogin(@retrofit2.http.Field("info") String info);

    /**
     * Fysso登录
     */
    @retrofit2.http.POST("sso/xstsso")
    Call<PassportResult> loginBySso();

}
