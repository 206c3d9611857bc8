/*
 * Retrofit declaration of the two recent-record endpoints, both form-encoded POSTs relative to
 * BASE_URL.
 */
package com.elnoren.mobile.recent;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.loader.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface RecentApi {
    String BASE_URL = "https://apps.example/";

    /**
     * Returns the parsed resource list, while syncRecord returns the raw response body for the
     * caller to read.
     */
    @FormUrlEncoded
    @POST("apis/recent/getRecord.jspx")
    Call<Result<List<Resource>>> getRecord(@Field("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("apis/recent/syncRecord.jspx")
    Call<ResponseBody> syncRecord(@Field("channelList") String channelList);
}
