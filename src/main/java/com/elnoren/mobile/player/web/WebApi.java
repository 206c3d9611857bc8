/*
 * Retrofit service with two GET calls to a full URL given per call, one converted to Result and
 * one left raw.
 */
package com.elnoren.mobile.player.web;

import com.gartetor.loader.Result;

import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.ResponseBody;
import retrofit2.Call;

public interface WebApi {
    @GET
    Call<Result> fetchResult(@Url String url);

    @GET
    Call<ResponseBody> fetchRawData(@Url String url);
}
