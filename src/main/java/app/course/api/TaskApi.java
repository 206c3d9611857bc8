/*
 * Retrofit interface for teaching-plan and activity requests: plans, activity lists, status
 * changes, ordering and moves, plus a few @Url lookups. The savetp endpoint is declared twice,
 * once as LiveData for observers and once as a plain Call for a caller that needs the result in
 * place. savePlanSync, getResultSync and getRawResult return Call<Result>; every other method
 * returns LiveData<Resource2<…>>, which needs a matching call adapter on the Retrofit instance.
 */
package app.course.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import retrofit2.http.Query;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.List;
import java.util.Map;

public interface TaskApi {

    @GET("v2/apis/active/group/list")
    LiveData<Resource2<TaskGroupResponse>>
    getGroupList(@Query("courseId") String courseId);

    @GET("ppt/taskAPI/getActiveDataV2")
    LiveData<Resource2<Result>>
    getActiveData(@Query("activeId") String activeId);


    /**
     * Same endpoint and fields as savePlanSync; this form delivers the reply through LiveData.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/savetp")
    LiveData<Resource2<Result>> savePlan(@Field("name") String name,
                                         @Field("courseId") String courseId,
                                         @Field("uid") String uid);

    /**
     * Returns a Call, so the caller decides whether to execute it on the current thread or enqueue
     * it.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/savetp")
    retrofit2.Call<Result> savePlanSync(@Field("name") String name,
                                         @Field("courseId") String courseId,
                                         @Field("uid") String uid);

    @FormUrlEncoded
    @POST("ppt/taskAPI/updatetp")
    LiveData<Resource2<Result>> updatePlan(@Field("id") String id,
                                           @Field("name") String name);


    /**
     * The id parameter is sent under the key aid, and status as a decimal number.
     */
    @GET("ppt/taskAPI/setdel")
    LiveData<Resource2<Result>> setStatus(@Query("aid") String id,
                                          @Query("status") int status);


    @FormUrlEncoded
    @POST("ppt/taskAPI/deltp")
    LiveData<Resource2<Result>> deletePlan(@Field("id") String id);

    /**
     * data is sent as a single form field, so the caller builds its whole content beforehand.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/movetp")
    LiveData<Resource2<Result>> movePlan(@Field("data") String data);

    /**
     * Unlike setStatus, status here is a String and is sent as given.
     */
    @GET("ppt/taskAPI/getTeacherActiveListV2")
    LiveData<Resource2<Result>> getTeacherActiveList(@Query("courseId") String courseId,
                                                     @Query("classId") String classId,
                                                     @Query("uid") String uid,
                                                     @Query("mcode") String mcode,
                                                     @Query("status") String status);


    @GET("ppt/taskAPI/asyncActiveLibdata")
    LiveData<Resource2<Result>> asyncActiveLibData(@Query("courseId") String courseId,
                                                   @Query("uid") String uid,
                                                   @Query("classId") String classId);

    /**
     * aids is one query value; several ids must already be joined into it by the caller.
     */
    @GET("ppt/taskAPI/batchsetdel")
    LiveData<Resource2<Result>> setActiveStatus(@Query("aids") String aids,
                                                @Query("status") int status);

    /**
     * The id parameter is sent under the form key aids, alongside planId.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/moveActive")
    LiveData<Resource2<Result>> moveActive(@Field("aids") String id,
                                           @Field("planId") String planId);

    /**
     * Same path tail as moveGroupActiveSort but under taskAPI rather than groupAPI.
     */
    @FormUrlEncoded
    @POST("ppt/taskAPI/moveActivesort")
    LiveData<Resource2<Result>> moveActiveSort(@Field("data") String data);

    @FormUrlEncoded
    @POST("ppt/groupAPI/moveActivesort")
    LiveData<Resource2<Result>> moveGroupActiveSort(@Field("data") String data);

    /**
     * Each entry becomes a query parameter, its Object value written as text by Retrofit's string
     * converter.
     */
    @GET("ppt/taskAPI/getList")
    LiveData<Resource2<Result<List<MissionListData>>>> getMissionList(@QueryMap Map<String, Object> params);

    /**
     * clazzIds is sent as one form field; the reply uses the raw TData type.
     */
    @FormUrlEncoded
    @POST("teachingClassPhoneManage/phone/update-clazzorder")
    LiveData<Resource2<TData>> updateClassOrder(@Field("courseId") String courseId,
                                                    @Field("cpi") String cpi,
                                                    @Field("clazzIds") String clazzIds);

    @GET
    LiveData<Resource2<Result<List<ContactPersonInfo>>>> getContactsByUrl(@Url String url);

    @GET
    retrofit2.Call<Result> getResultSync(@Url String url);

    // 圈子社群数据接口
    @FormUrlEncoded
    @POST("apis/circle/getUserCircleTopicStats")
    LiveData<Resource2<Result>> getCircleTopicStats(@Field("puid") String puid,
                                                     @Field("circleId") String circleId,
                                                     @Field("bbsid") String bbsid,
                                                     @Field("tags") String tags);

    @GET
    retrofit2.Call<Result> getRawResult(@Url String url);
}
