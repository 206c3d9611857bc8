/*
 * Declares the Retrofit service for circle (group) features: searching and listing circles,
 * joining, quitting, following, pinning, praise, circle folders, chat circles and uploads. Each
 * method maps to one server endpoint. GET methods send their arguments in the query string, and
 * the @FormUrlEncoded POST methods send them as form fields. Every method returns
 * LiveData<Resource2<...>>. Several methods hit the same path and differ only in which id names
 * they send (puid or uid, circleId or bbsid), so the caller picks the variant whose names the
 * server expects.
 */
package app.circle;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CreatedGroupFolder;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.SimpleData;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.Map;

import okhttp3.MultipartBody;

/**
 * Retrofit builds the implementation at runtime. The Retrofit instance that creates it needs a
 * call adapter that can produce LiveData<Resource2<T>>, or creating or invoking these methods
 * fails.
 */
public interface CircleApi {

    /**
     * 通过过滤关键字查找对应的圈子列表
     * <p>
     * 这是个分页接口
     * */
    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> searchCircles(@Query("uid") String uid,
                                                     @Query("fid") String fid,
                                                     @Query("kw") String kw,
                                                     @Query("order") int order,
                                                     @Query("page") int page,
                                                     @Query("pageSize") int pageSize
    );

    /**
     * 退出圈子
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircle(@Query("puid") String uid,
                                                    @Query("circleId") String circleId
    );

    /**
     * 退出圈子
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleByUid(@Query("uid") String uid,
                                                     @Query("circleId") String circleId
    );

    /**
     * Uses a separate path from quitCircle and takes the same puid and circleId query pair.
     */
    @GET("apis/cmem/quitCircle2Creater")
    LiveData<Resource2<SimpleData>> quitCircleToCreator(@Query("puid") String puid,
                                                         @Query("circleId") String circleId
    );

    /**
     * 通过circleId建立关联
     */
    @GET("apis/dept/bindDeptCircleid")
    LiveData<Resource2<Data1<ContactsDepartmentInfo>>> bindDeptCircle(@Query("deptid") String deptid,
                                                                           @Query("circleid") String circleid
    );

    /**
     * 关注圈子
     */
    @GET("apis/cmem/attentionCircle")
    LiveData<Resource2<SimpleData>> attentionCircle(@Query("circleId") String circleId,
                                                     @Query("uid") String uid,
                                                     @Query("attention") int attention
    );

    /**
     * The Java parameter is named attention, but its value is sent as the showActivity query
     * parameter, as an int unchanged.
     */
    @GET("apis/cmem/showCircleActivity")
    LiveData<Resource2<SimpleData>> showCircleActivity(@Query("circleId") String circleId,
                                                        @Query("uid") String uid,
                                                        @Query("showActivity") int attention
    );


    /**
     * 圈子置顶
     */
    @GET("apis/circle/topSet")
    LiveData<Resource2<SimpleData>> setCircleTopById(@Query("puid") String puid,
                                                          @Query("circleId") String circleId
    );

    /**
     * 圈子置顶
     */
    @GET("apis/circle/topSet")
    LiveData<Resource2<SimpleData>> setBbsTop(@Query("puid") String puid,
                                               @Query("bbsid") String bbsId
    );

    /**
     * 取消圈子置顶
     */
    @GET("apis/circle/topCancel")
    LiveData<Resource2<SimpleData>> cancelCircleTop(@Query("puid") String puid,
                                                     @Query("circleId") String circleId
    );


    /**
     * 取消圈子置顶
     */
    @GET("apis/circle/topCancel")
    LiveData<Resource2<SimpleData>> cancelBbsTop(@Query("puid") String puid,
                                                        @Query("bbsid") String bbsId
    );

    /**
     * 退出圈子
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleBbsByUid(@Query("uid") String puid,
                                                           @Query("bbsid") String circleId
    );

    /**
     * 退出圈子
     */
    @GET("apis/cmem/quitCircle")
    LiveData<Resource2<SimpleData>> quitCircleBbs(@Query("puid") String puid,
                                                   @Query("bbsid") String bbsId
    );


    /**
     * Every map entry becomes one form field. Which keys the server needs is decided by the
     * caller, and the response wraps a Group in TData.
     */
    @FormUrlEncoded
    @POST("apis/circle/getRandomLogo")
    LiveData<Resource2<TData<Group>>> getRandomLogo(@FieldMap Map<String, String> params);

    /**
     * Same path as updateMyCircleSort, but the user id goes out in the puid form field instead of
     * uid.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<Resource2<SimpleData>> updateCircleSort(@Field("puid") String uid,
                                                         @Field("circle_sort") String sort
    );

    /**
     * There is no path in the annotation, so the url argument supplies the whole address at call
     * time; an absolute URL also replaces the base URL. The reply is parsed as a paged Data2 list
     * of DynamicDataInfo.
     */
    @GET
    LiveData<Resource2<Data2<DynamicDataInfo>>> getDynamicDataByUrl(@Url String url);

    /**
     * 加入圈子
     */
    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<SimpleData>> joinCircle(@Query("puid") String puid,
                                                    @Query("circleId") String circleId,
                                                    @Query("type") String type);


    /**
     * Same endpoint as joinCircle, but the target is identified by bbsid instead of circleId.
     */
    @GET("apis/cmem/joinCircle")
    LiveData<Resource2<SimpleData>> joinBbsCircle(@Query("puid") String puid,
                                                       @Query("bbsid") String bbsId,
                                                       @Query("type") String type);

    /**
     * The destination URL is given per call. The MultipartBody is an OkHttp request body, so it is
     * sent as built, and the response body is returned as a String.
     */
    @POST
    LiveData<Resource2<String>> uploadMultipart(@Url String url, @Body MultipartBody multipartBody);

    /**
     * Twin of updateCircleSort that sends the user id as the uid form field.
     */
    @FormUrlEncoded
    @POST("apis/circle/updateMyCircleSort")
    LiveData<Resource2<SimpleData>> updateMyCircleSort(@Field("uid") String uid,
                                                           @Field("circle_sort") String sort
    );

    /**
     * Form POST whose fields all come from the map. It returns the resulting Group inside TData,
     * like getRandomLogo.
     */
    @FormUrlEncoded
    @POST("apis/circle/addCircleForChat")
    LiveData<Resource2<TData<Group>>> addCircleForChat(@FieldMap Map<String, String> params);

    /**
     * Each id argument is sent as one form field holding whatever string the caller passes. No
     * splitting or joining happens here.
     */
    @FormUrlEncoded
    @POST("apis/circle_folder/addToFolder")
    LiveData<Resource2<SimpleData>> addCirclesToFolder(@Field("puid") String puid,
                                                           @Field("circleIds") String circleIds,
                                                           @Field("folderIds") String folderIds,
                                                           @Field("folderId") String folderId
    );


    /**
     * Deletion goes through a GET request, with the folder identified by the id query parameter.
     */
    @GET("apis/circle_folder/deleteCircleFolder")
    LiveData<Resource2<SimpleData>> deleteCircleFolder(@Query("puid") String uid,
                                                           @Query("id") String id
    );


    /**
     * Shares the getCircleList path with searchCircles, but filters by categoryId and sends puid
     * instead of uid. Paging comes from page and pageSize.
     */
    @GET("apis/circle/getCircleList")
    LiveData<Resource2<Data2<Group>>> getCircleListByCategory(
            @Query("puid") String puid,
            @Query("categoryId") String categoryId,
            @Query("page") int page,
            @Query("pageSize") int pageSize);


    /**
     * Renames a folder through a GET request. Retrofit URL-encodes the name query value, so names
     * with spaces or non-ASCII text are sent encoded.
     */
    @GET("apis/circle_folder/updateCircleFolder")
    LiveData<Resource2<SimpleData>> updateCircleFolder(
            @Query("puid") String puid,
            @Query("id") String id,
            @Query("name") String name
    );

    /**
     * 赞赏
     */
    @GET("apis/praise/addPraise")
    LiveData<Resource2<SimpleData>> addPraise(
            @Query("uuid") String uuid,
            @Query("puid") String puid
    );

    /**
     * 取消赞
     */
    @GET("apis/praise/cancelPraise")
    LiveData<Resource2<SimpleData>> cancelPraise(@Query("uuid") String uuid,
                                                  @Query("puid") String puid);

    /**
     * Top-level folder creation that sends no pid. createSubCircleFolder uses the same path with a
     * pid to nest the folder, and both parse the created folder from Data1.
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createCircleFolder(
            @Query("puid") String puid,
            @Query("name") String name
    );

    /**
     * The isTop int is passed through unchanged; this method does not check which values are
     * valid.
     */
    @GET("apis/circle_folder/topCircleFolder")
    LiveData<Resource2<SimpleData>> setCircleFolderTop(
            @Query("uid") String uid,
            @Query("folderId") String folderId,
            @Query("isTop") int  isTop
    );




    /**
     * 多级目录
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createSubCircleFolder(
            @Query("puid") String puid,
            @Query("name") String name,
            @Query("pid") String pid
    );




    /**
     * 多级目录
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createSubCircleFolderByUid(
            @Query("uid") String puid,
            @Query("name") String name,
            @Query("pid") String pid
    );


    /**
     * The Java parameter is named puid, but it is sent as the uid query parameter. This is the uid
     * counterpart of createCircleFolder.
     */
    @GET("apis/circle_folder/addCircleFolder")
    LiveData<Resource2<Data1<CreatedGroupFolder>>> createCircleFolderByUid(
            @Query("uid") String puid,
            @Query("name") String name
    );
}
