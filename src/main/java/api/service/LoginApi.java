/*
 * Retrofit interface of GET calls, each returned as LiveData over Resource2. Three of them load
 * login-related settings as TData<LoginConfig>, and one loads user rights.
 */
package api.service;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.account.CheckPhoneResult;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.study.bean.LoginConfig;

import retrofit2.http.GET;

import app.net2.Resource2;

public interface LoginApi {

    String baseUrl = "https://learn.example/";

    /**
     * 登录配置
     */
    @GET("apis/service/loginConfig")
    LiveData<Resource2<TData<LoginConfig>>> loadLoginConfig();

    /**
     * Has the same return type as loadLoginConfig and loadFlashLoginConfig; only the path differs.
     */
    @GET("secVerifyLogin/getSecVerifyConfig")
    LiveData<Resource2<TData<LoginConfig>>> loadSecVerifyConfig();

    @GET("flashLogin/getFlashLoginConfig")
    LiveData<Resource2<TData<LoginConfig>>> loadFlashLoginConfig();


    /**
     * Unlike the config calls, this one wraps its result in Data rather than TData.
     */
    @GET("apis/service/userRights")
    LiveData<Resource2<Data<CheckPhoneResult>>> loadUserRights();
}
