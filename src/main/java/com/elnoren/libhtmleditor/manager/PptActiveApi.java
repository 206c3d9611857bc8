/*
 * Declares a Retrofit GET endpoint that sends activity ids in the activeIds query parameter and
 * delivers the response as LiveData of Resource2 wrapping TData.
 */
package com.elnoren.libhtmleditor.manager;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;

import retrofit2.http.Query;
import retrofit2.http.GET;

public interface PptActiveApi {
    String BASE_URL = "https://mobilelearn.example/";

    @GET("widget/apis/ppt/getPptActiveNum")
    LiveData<Resource2<TData<String>>> getPptActiveNum(@Query("activeIds") String activeIds);
}
