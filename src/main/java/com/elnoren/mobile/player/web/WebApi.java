package com.elnoren.mobile.player.web;

import com.gartetor.loader.Result;

import http.GetRequest;
import http.Url;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Each call takes a full request URL and does not build one from a base URL.
 */
public interface WebApi {
    @GetRequest
    Call<Result> fetchResult(@Url String url);

    @GetRequest
    Call<ResponseBody> fetchRawData(@Url String url);
}
