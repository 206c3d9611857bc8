/*
 * Retrofit service interface for recent and common-use records. It covers adding, opening,
 * deleting, reordering and batch add or delete, plus fetching the app list for a fid and marking a
 * recommended resource as not of interest. Several endpoints are declared twice on the same path
 * with the same fields: a LiveData<Resource2> form for observing, and a Call form that the caller
 * executes or enqueues itself. Every POST sends form-encoded fields. The LiveData forms work only
 * if a call adapter for that return type is registered on the Retrofit instance.
 */
package com.elnoren.mobile.study.record.persistence;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage2.bean.MicroRecordData;

import app.net2.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RecordApi {
    /**
     * The value ends in a slash, as Retrofit requires of a base URL, and the relative paths below,
     * which have no leading slash, are appended after it.
     */
    String BASE_URL = "https://apps.campus.example/";

    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<Resource2<String>> addCommonUse(@Field("cataid") String id,
                                            @Field("key") String key,
                                            @Field("content") String content);

    /**
     * Same request as addCommonUse; the Call form lets the caller choose synchronous execute or
     * asynchronous enqueue.
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    Call<String> addCommonUseCall(@Field("cataid") String id,
                                              @Field("key") String key,
                                              @Field("content") String content);

    /**
     * Adds the top flag as an int form field on the same add endpoint.
     */
    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    LiveData<Resource2<String>> addCommonUseWithTop(@Field("cataid") String id,
                                                   @Field("key") String key,
                                                   @Field("content") String content,
                                                   @Field("top") int isTop);

    @FormUrlEncoded
    @POST("apis/recent/addCommonUse.jspx")
    Call<String> addCommonUseCallWithTop(@Field("cataid") String id,
                                                       @Field("key") String key,
                                                       @Field("content") String content,
                                                       @Field("top") int isTop);

    /**
     * The whole list goes as one already serialized string in the addList field.
     */
    @FormUrlEncoded
    @POST("apis/recent/batchAddCommonUse.jspx")
    Call<TData<String>> batchAddCommonUse(@Field("addList") String addList);

    @FormUrlEncoded
    @POST("apis/recent/batchDelRecords.jspx")
    Call<TData<String>> batchDeleteRecordsCall(@Field("delList") String delList);

    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    Call<String> deleteRecordCall(@Field("cataid") String id,
                                              @Field("key") String key);

    @FormUrlEncoded
    @POST("apis/recent/delRecord.jspx")
    LiveData<Resource2<String>> deleteRecord(@Field("cataid") String id,
                                            @Field("key") String key);

    @FormUrlEncoded
    @POST("apis/recent/openCommonUse.jspx")
    LiveData<Resource2<String>> openCommonUse(@Field("cataid") String id,
                                             @Field("key") String key,
                                             @Field("content") String content);

    @FormUrlEncoded
    @POST("apis/recent/openCommonUse.jspx")
    Call<String> openCommonUseCall(@Field("cataid") String id,
                                               @Field("key") String key,
                                               @Field("content") String content);

    /**
     * The JSON array text named by the parameter is sent as the single form field channelList.
     */
    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    LiveData<Resource2<Boolean>> orderRecord(@Field("channelList") String channelJSONArray);

    @FormUrlEncoded
    @POST("apis/recent/orderRecord.jspx")
    Call<Boolean> orderRecordCall(@Field("channelList") String channelJSONArray);

    /**
     * LiveData counterpart of batchDeleteRecordsCall, using the same delList field.
     */
    @FormUrlEncoded
    @POST("apis/recent/batchDelRecords.jspx")
    LiveData<Resource2<TData<String>>> batchDeleteRecords(@Field("delList") String delList);

    /**
     * A GET request with query parameters; Retrofit leaves out any query parameter whose value is
     * null.
     */
    @GET("appInter/getFidApps")
    LiveData<Resource2<TData<MicroRecordData>>> getFidApps(@Query("fid") String fid,
                                                               @Query("uid") String uid,
                                                               @Query("enc") String enc,
                                                               @Query("dwcode") String dwcode);

    /**
     * The key replaces {resourceKey} in the path and is URL-encoded by default; uid, type and sn
     * go as query parameters.
     */
    @GET("api/subject/recommend/disinterest/{resourceKey}")
    LiveData<Resource2<TData<String>>> disinterest(@Path("resourceKey") String key, @Query("uid") String uid, @Query("type") String type,@Query("sn") String sn);
}
