/*
 * Retrofit endpoints for video items, video lists, play history, usage counts, praise and labels.
 * Methods that return LiveData of Resource2 need a call adapter for that type in the Retrofit
 * setup and are observed. Methods that return Call are run by the caller through execute or
 * enqueue. Form posts send each @Field, or each map entry, as a url-encoded body field.
 */
package app.video;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabelData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

import retrofit2.Call;

import java.util.Map;

public interface VideoApi {

    String BASE_URL = "https://video-api.example/";

    /**
     * The clazzId argument goes out as the bbsid query parameter.
     */
    @GET("apis/data/getOneData")
    LiveData<Resource2<TData<VideoItem>>> getVideoItem(@Query("puid") String puid,
                                                            @Query("bbsid") String clazzId,
                                                            @Query("uuid") String uuid);

    /**
     * This path starts with a slash, unlike the others, so Retrofit resolves it from the host root
     * and drops any path in the base URL; with BASE_URL having no path, the result matches the
     * other endpoints.
     */
    @FormUrlEncoded
    @POST("/apis/data/getDataListByPuid")
    Call<TData<VideoListData>> getVideoListByPuid(@FieldMap Map<String, String> params);

    /**
     * 获取视频列表
     */
    @FormUrlEncoded
    @POST("apis/data/getDataList")
    Call<TData<VideoListData>> getVideoList(@FieldMap() Map<String, String> params);

    /**
     * type and addHistory are sent as decimal integers in the form body alongside the two ids.
     */
    @FormUrlEncoded
    @POST("apis/tong/addUsage")
    LiveData<Resource2<String>> addUsage(@Field("puid") String puid,
                                                   @Field("uuid") String uuid,
                                                   @Field("type") int type,
                                                   @Field("addHistory") int addHistory);


    /**
     * Each params entry becomes a form field; Retrofit rejects a null key or value in the map with
     * IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("apis/data/getMyPlayHistoryList")
    Call<TData<VideoListData>> getPlayHistory(@FieldMap Map<String, String> params);

    /**
     * addPraise and cancelPraise take the same puid and uuid pair, and both return the updated
     * PraiseData.
     */
    @FormUrlEncoded
    @POST("apis/praise/addPraise")
    LiveData<Resource2<TData<PraiseData>>> addPraise(@Field("puid") String puid,
                                                          @Field("uuid") String uuid);

    @FormUrlEncoded
    @POST("apis/praise/cancelPraise")
    LiveData<Resource2<TData<PraiseData>>> cancelPraise(@Field("puid") String puid,
                                                             @Field("uuid") String uuid);

    /** Whether this person praised the item, with its praise count. */
    @GET("apis/praise/getPraise")
    LiveData<Resource2<TData<PraiseData>>> queryPraise(@Query("puid") String puid,
                                                            @Query("uuid") String uuid);


    /**
     * 标签排序
     */
    @FormUrlEncoded
    @POST("apis/label/labelSortByPerson")
    LiveData<Resource2<TData>> sortLabels(@Field("puid") String puid,
                                                       @Field("bbsid") String bbsid,
                                                       @Field("uuids") String uuids);


    /**
     * usersort and getChild are plain integer query values, and clazzId is sent as bbsid.
     */
    @GET("apis/label/getLabelList")
    LiveData<Resource2<TData<VideoLabelData>>> getLabelList(@Query("puid") String puid,
                                                                 @Query("bbsid") String clazzId,
                                                                 @Query("usersort") int userSort,
                                                                 @Query("getChild") int getChild);
}
