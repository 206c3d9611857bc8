package com.elnoren.study.account;

import okhttp3.RequestBody;
import retrofit2.Call;

public interface AccountService {

    @ey.o_2
    Call<LoginResult> postFormLogin(@ey.y_2 String url, @ey.a RequestBody body);

    @ey.o_2
    Call<LoginResult> postUserLogin(@ey.y_2 String url, @ey.a RequestBody body);

    @ey.o_2
    Call<LoginResult> postDynamicLogin(@ey.y_2 String url, @ey.a RequestBody body);

    /**
     * 获取验证码
     */
    @ey.e_2
    @ey.o_2("api/sendcaptcha")
    Call<RequestCodeResult> sendCaptcha(@ey.c("to") String to, @ey.c("countrycode") String code,
                                        @ey.c("type") String type, @ey.c("time") long time, @ey.c("enc") String enc);

    /**
     * 验证码登录
     */
    @ey.e_2
    @ey.o_2("v11/loginregister")
    Call<PassportResult> loginRegister(@ey.c("logininfo") String info, @ey.c("cfid") String ppt,
                                       @ey.c("countrycode") String code, @ey.c("loginType") int loginType, @ey.c("roleSelect") boolean roleSelect);

    /**
     * 切换账号
     */
    @ey.e_2
    @ey.o_2("api/switchlogin")
    Call<PassportResult> switchLogin(@ey.c("info") String info);

    /**
     * Fysso登录
     */
    @ey.o_2("sso/xstsso")
    Call<PassportResult> loginBySso();

}
