/*
 * Declares the summary endpoints. Sending and updating are form-encoded POSTs whose fields the
 * caller supplies in a map, while deleting and recalling are GETs that name a summary by puid,
 * uuid and course id cid. All four return LiveData<Resource2<TData<String>>>, so the Retrofit
 * instance needs a call adapter that produces that type.
 */
package com.elnoren.mobile.notify;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net2.Resource2;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.Map;

/**
 * Description:小结相关的api
 *
 */
public interface SummaryApi {
    String BASE_URL = "https://appswh.example/";

    /**
     * 发送小结
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("apis/summary/sendSummary")
    LiveData<Resource2<TData<String>>> sendSummary(@FieldMap Map<String, String> map);

    /**
     * 删除小结
     *
     * @param puid
     * @param uuid 小结对应的id
     * @param cid  课程id
     * @return
     */
    @GET("apis/summary/deleteSummary")
    LiveData<Resource2<TData<String>>> deleteSummary(@Query("puid") String puid,
                                                     @Query("uuid") String uuid,
                                                     @Query("cid") String cid);


    /**
     * 编辑小结的更新操作
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("apis/summary/updateSummary")
    LiveData<Resource2<TData<String>>> updateSummary(@FieldMap Map<String, String> map);


    /**
     * 撤回小结
     *
     * @param puid
     * @param uuid 小结对应的id
     * @param cid  课程id
     * @return
     */
    @GET("apis/summary/recallSummary")
    LiveData<Resource2<TData<String>>> recallSummary(@Query("puid") String puid,
                                                     @Query("uuid") String uuid,
                                                     @Query("cid") String cid);
}
