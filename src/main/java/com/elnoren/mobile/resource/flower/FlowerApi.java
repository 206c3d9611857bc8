/*
 * Declares Retrofit endpoints for flower features: checking and adding a shared subscription, a
 * paged activity feed, per-user flower lookups and user-rights queries. Most methods return
 * LiveData wrapping Resource2, so callers observe the reply; getUserTongCall instead returns a
 * Call for the same endpoint as getUserTong and adds the f field.
 */
package com.elnoren.mobile.resource.flower;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.attention.model.SelfAction;
import com.elnoren.mobile.main.Model.PersonalPrivacy;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsgList;

import retrofit2.http.Query;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import app.net2.Resource2;
import retrofit2.Call;

public interface FlowerApi {
    /**
     * Base URLs kept as constants; the paths below carry no host and resolve against whichever
     * base the Retrofit instance is built with.
     */
    String FLOWER_BASE_URL = "https://flower-api.example/";
    String APPS_BASE_URL = "https://apps-api.example/";
    String LEARN_BASE_URL = "https://learn-api.example/";
    String GROUP_BASE_URL = "https://group-api.example/";

    /**
     * Both ids go as query parameters, and the reply body comes back as a raw String.
     */
    @GET("apis/subscribe/isExistsSharedSubscribe.jspx")
    LiveData<Resource2<String>> isExistsSharedSubscribe(
            @Query("uid") String myPuid,
            @Query("puid") String subPuid);


    /**
     * Subscribes the user uid to the shared resources of puid (the pair isExistsSharedSubscribe
     * checks); the response body is returned as a raw string.
     */
    @GET("apis/subscribe/addSharedSubscribe.jspx")
    LiveData<Resource2<String>> subscribeFlower(@Query("uid") String uid, @Query("puid") String puid);

    /**
     * The uid query is filled from puidOther and the puid query from puids; page and pageSize go
     * to the server unchanged.
     */
    @GET("apis/activity/getActivity")
    LiveData<Resource2<TDataList<SelfAction>>> getActivities(@Query("myPuid") String myPuid, @Query("uid") String puidOther,
                                                             @Query("puid") String puids, @Query("types") String type,
                                                             @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Form-encoded POST: curPuid rides in the URL query while puids and f go in the body; a Call
     * can be executed or enqueued directly instead of observed.
     */
    @POST("apis/flower/getUserTong")
    @FormUrlEncoded
    Call<TDataList<UserFlower>> getUserTongCall(@Query("puid") String curPuid, @Field("puids") String puids,
                                                @Field("f") int detail);

    @POST("apis/flower/getUserTong")
    @FormUrlEncoded
    LiveData<Resource2<TDataList<UserFlower>>> getUserTong(@Query("puid") String curPuid, @Field("puids") String puids);

    /**
     * 查询权限
     */
    @GET("apis/user/getUserRights")
    LiveData<Resource2<TMsgList<PersonalPrivacy>>> getUserRights(@Query("uid") String uid,
                                                                 @Query("puid") String authorPuid,
                                                                 @Query("rights") String rights);
}
