/*
 * Retrofit endpoint declarations for danmaku and a per-resource chat room. Each call returns a
 * LiveData that emits the response wrapped in Resource2. The POST methods are form-encoded, so
 * their @Field values go in the request body, while the GET methods put their arguments in the
 * query string. Every parameter is a String, so callers format times and limits themselves.
 */
package com.elnoren.mobile.player;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.player.course.danmu.DanmuData;
import com.elnoren.mobile.player.danmu.model.RoomData;
import com.gartetor.loader.SimpleData;

import retrofit2.http.Query;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import app.net2.Resource2;

import java.util.List;

/**
 * 弹幕接口
 */
public interface DanmuApi {

    /**
     * This call and getRoomBarrage both identify the room by the user's puid and the task id,
     * which is sent under the objectid key.
     */
    @FormUrlEncoded
    @POST("api/createChatRoom")
    LiveData<Resource2<String>> createChatRoom(@Field("puid") String puid,
                                               @Field("objectid") String taskId);


    @GET("api/resourceBarrage")
    LiveData<Resource2<RoomData>> getRoomBarrage(
            @Query("puid") String puid,
            @Query("objectid") String taskId);


    /**
     * 获取弹幕列表
     *
     * @param courseId 课程ID
     * @param classId  班级ID
     * @param objectId ObjectId
     * @param begin    开始时间点
     * @param end      结束时间点
     * @param limit    数量限制
     */
    @GET("videodanmaku/timerange-danmakulist")
    LiveData<Resource2<TData<List<DanmuData>>>> getDanmuList(
            @Query("courseid") String courseId,
            @Query("classid") String classId,
            @Query("mid") String objectId,
            @Query("timebegin") String begin,
            @Query("timeend") String end,
            @Query("limit") String limit);

    /**
     * 发送弹幕
     *
     * @param courseId 课程ID
     * @param classId  班级ID
     * @param mid      ObjectId
     * @param time     弹幕触发的秒速点
     */
    @FormUrlEncoded
    @POST("videodanmaku/release")
    LiveData<Resource2<SimpleData>> sendDanmu(
            @Field(value = "courseid") String courseId,
            @Field(value = "classid") String classId,
            @Field(value = "mid") String mid,
            @Field(value = "content") String content,
            @Field(value = "timeline") String time);
}
