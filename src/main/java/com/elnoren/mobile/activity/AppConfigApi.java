/*
 * Declares the Retrofit call that fetches the app config as a raw string.
 */
package com.elnoren.mobile.activity;

import retrofit2.http.GET;
import retrofit2.Call;

public interface AppConfigApi {
    String BASE_URL = "https://learn.example/";

    @GET("apis/service/appConfig")
    Call<String> getAppConfig();
}
