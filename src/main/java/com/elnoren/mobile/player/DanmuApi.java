package com.elnoren.mobile.player;

import androidx.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.player.course.danmu.DanmuData;
import com.elnoren.mobile.player.danmu.model.RoomData;
import com.gartetor.loader.SimpleData;

import http.ApiParam;
import http.FormEncoded;
import http.FormField;
import http.GetRequest;
import http.PostRequest;
import app.net2.Resource2;

import java.util.List;

/**
 * 弹幕接口
 */
public interface DanmuApi {

    /**
     * Form-encoded POST; taskId is sent under the field name objectid.
     */
    @FormEncoded
    @PostRequest("api/createChatRoom")
    LiveData<Resource2<String>> createChatRoom(@FormField("puid") String puid,
                                               @FormField("objectid") String taskId);


    /**
     * GET variant of the same pair of parameters, again sending taskId as objectid.
     */
    @GetRequest("api/resourceBarrage")
    LiveData<Resource2<RoomData>> getRoomBarrage(
            @ApiParam("puid") String puid,
            @ApiParam("objectid") String taskId);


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
    @GetRequest("videodanmaku/timerange-danmakulist")
    LiveData<Resource2<DataModel<List<DanmuData>>>> getDanmuList(
            @ApiParam("courseid") String courseId,
            @ApiParam("classid") String classId,
            @ApiParam("mid") String objectId,
            @ApiParam("timebegin") String begin,
            @ApiParam("timeend") String end,
            @ApiParam("limit") String limit);

    /**
     * 发送弹幕
     *
     * @param courseId 课程ID
     * @param classId  班级ID
     * @param mid      ObjectId
     * @param time     弹幕触发的秒速点
     */
    @FormEncoded
    @PostRequest("videodanmaku/release")
    LiveData<Resource2<SimpleData>> sendDanmu(
            @FormField(value = "courseid") String courseId,
            @FormField(value = "classid") String classId,
            @FormField(value = "mid") String mid,
            @FormField(value = "content") String content,
            @FormField(value = "timeline") String time);
}
