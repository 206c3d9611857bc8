/*
 * Retrofit interface that mixes two plain Call endpoints, which the caller must execute or enqueue
 * itself, with a config load delivered through LiveData, plus URL constants.
 */
package api.service;

import androidx.lifecycle.LiveData;

import retrofit2.http.GET;

import app.net2.Resource2;

public interface ConfigApi {

    String passportBaseUrl = "https://passport2-api.example/";

    /**
     * 记录设备号
     */
    @GET("api/recordDevNumber")
    retrofit2.Call<String> recordDevNumber();

    /**
     * 退出登录：结束服务器上的会话
     */
    @GET("api/logout")
    retrofit2.Call<String> logout();

    String dataBaseUrl = "https://data.example/";

    /**
     * Has three %s slots, which String.format fills in the order u, m, enc.
     */
    String analysisUrlFormat = "https://data.example/analysis/tab?u=%s&m=%s&enc=%s";

    /**
     * 配置
     */
    @GET("apis/service/config")
    LiveData<Resource2<String>> loadConfig();
}
