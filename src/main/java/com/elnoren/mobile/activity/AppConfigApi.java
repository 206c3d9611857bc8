package com.elnoren.mobile.activity;

import http.GetRequest;
import retrofit2.Call;

public interface AppConfigApi {
    /**
     * Base URL used to build the Retrofit instance for this API.
     */
    String BASE_URL = "https://learn.example/";

    @GetRequest("apis/service/appConfig")
    Call<String> getAppConfig();
}
