package api.service;

import com.elnoren.mobile.mobileoa.schedule.ScheduleServerResult;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.RequestBody;

public interface TodoApi {

    String baseUrl = "https://todo.example/";

    /**
     * 按完整url查询
     */
    @GET
    retrofit2.Call<ScheduleServerResult> queryTodo(@Url String url);

    /**
     * 新增类型
     */
    @FormUrlEncoded
    @POST("interface/label/addlabel")
    retrofit2.Call<ScheduleServerResult> addLabel(@Field("cId") String cId,//外部id
                                                          @Field("content") String content,//类型名称
                                                          @Field("labelName") String labelName,
                                                          @Field("account") String account,
                                                          @Field("clientSource") String clientSource,//客户端来源
                                                          @Query("todo_enc") String todoEnc,
                                                          @Query("todo_time") String todoTime,
                                                          @Query("todo_acount") String todoAcount,
                                                          @Query("puid") String puid);

    /**
     * 删除任务
     */
    @POST("interface/todo/deltodo")
    retrofit2.Call<ScheduleServerResult> deleteTodo(@Body RequestBody requestBody,
                                                            @Query("todo_enc") String todoEnc,
                                                            @Query("todo_time") String todoTime,
                                                            @Query("todo_acount") String todoAcount);

    /**
     * 新增任务
     */
    @FormUrlEncoded
    @POST("interface/todo/addtodo")
    retrofit2.Call<ScheduleServerResult> addTodo(@Field("cId") String cId,//外部id
                                                         @Field("content") String content,//内容
                                                         @Field("isFinished") String isFinished,//是否完成
                                                         @Field("account") String account,
                                                         @Field("clientSource") String clientSource,//客户端来源
                                                         @Query("todo_enc") String todoEnc,
                                                         @Query("todo_time") String todoTime,
                                                         @Query("todo_acount") String todoAcount,
                                                         @Query("puid") String puid);

    /**
     * 编辑任务
     */
    @POST("interface/todo/edittodo")
    retrofit2.Call<ScheduleServerResult> editTodo(@Body RequestBody requestBody,
                                                          @Query("todo_enc") String todoEnc,
                                                          @Query("todo_time") String todoTime,
                                                          @Query("todo_acount") String todoAcount);

    /**
     * 推送分类列表
     */
    @POST("interface/synchrodata/pushlabel")
    retrofit2.Call<ScheduleServerResult> pushLabel(@Body RequestBody requestBody,
                                                           @Query("todo_enc") String todoEnc,
                                                           @Query("todo_time") String todoTime,
                                                           @Query("todo_acount") String todoAcount);

    /**
     * 推送任务
     */
    @POST("interface/synchrodata/pushtodo")
    retrofit2.Call<ScheduleServerResult> pushTodo(@Body RequestBody requestBody,
                                                          @Query("todo_enc") String todoEnc,
                                                          @Query("todo_time") String todoTime,
                                                          @Query("todo_acount") String todoAcount);

    /**
     * 删除标签
     */
    @POST("interface/label/dellabel")
    retrofit2.Call<ScheduleServerResult> deleteLabel(@Body RequestBody todoItemsBody,
                                                             @Query("todo_enc") String todoEnc,
                                                             @Query("todo_time") String todoTime,
                                                             @Query("todo_acount") String todoAcount);
}
