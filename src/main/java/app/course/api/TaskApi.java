package app.course.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.TaskGroupResponse;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;

import httpapi.ApiParam;
import httpapi.Field;
import httpapi.FormUrlEncoded;
import httpapi.GetRequest;
import httpapi.Post;
import httpapi.QueryMap;
import httpapi.Url;

import java.util.List;
import java.util.Map;

/**
 * Paths are relative to the base URL of whichever Retrofit instance creates this interface.
 */
public interface TaskApi {

    @GetRequest("v2/apis/active/group/list")
    LiveData<Resource2<TaskGroupResponse>>
    getGroupList(@ApiParam("courseId") String courseId);

    @GetRequest("ppt/taskAPI/getActiveDataV2")
    LiveData<Resource2<Result>>
    getActiveData(@ApiParam("activeId") String activeId);


    @FormUrlEncoded
    @Post("ppt/taskAPI/savetp")
    LiveData<Resource2<Result>> savePlan(@Field("name") String name,
                                         @Field("courseId") String courseId,
                                         @Field("uid") String uid);

    /**
     * Same endpoint and fields as savePlan, but returns a Call the caller must execute itself, for
     * use off the main thread.
     */
    @FormUrlEncoded
    @Post("ppt/taskAPI/savetp")
    retrofit2.Call<Result> savePlanSync(@Field("name") String name,
                                         @Field("courseId") String courseId,
                                         @Field("uid") String uid);

    @FormUrlEncoded
    @Post("ppt/taskAPI/updatetp")
    LiveData<Resource2<Result>> updatePlan(@Field("id") String id,
                                           @Field("name") String name);


    /**
     * The status value is passed through unchanged; setActiveStatus sends the same field for
     * several ids at once.
     */
    @GetRequest("ppt/taskAPI/setdel")
    LiveData<Resource2<Result>> setStatus(@ApiParam("aid") String id,
                                          @ApiParam("status") int status);


    @FormUrlEncoded
    @Post("ppt/taskAPI/deltp")
    LiveData<Resource2<Result>> deletePlan(@Field("id") String id);

    @FormUrlEncoded
    @Post("ppt/taskAPI/movetp")
    LiveData<Resource2<Result>> movePlan(@Field("data") String data);

    @GetRequest("ppt/taskAPI/getTeacherActiveListV2")
    LiveData<Resource2<Result>> getTeacherActiveList(@ApiParam("courseId") String courseId,
                                                     @ApiParam("classId") String classId,
                                                     @ApiParam("uid") String uid,
                                                     @ApiParam("mcode") String mcode,
                                                     @ApiParam("status") String status);


    @GetRequest("ppt/taskAPI/asyncActiveLibdata")
    LiveData<Resource2<Result>> asyncActiveLibData(@ApiParam("courseId") String courseId,
                                                   @ApiParam("uid") String uid,
                                                   @ApiParam("classId") String classId);

    /**
     * aids carries several ids in one string; its separator is set by the caller.
     */
    @GetRequest("ppt/taskAPI/batchsetdel")
    LiveData<Resource2<Result>> setActiveStatus(@ApiParam("aids") String aids,
                                                @ApiParam("status") int status);

    @FormUrlEncoded
    @Post("ppt/taskAPI/moveActive")
    LiveData<Resource2<Result>> moveActive(@Field("aids") String id,
                                           @Field("planId") String planId);

    @FormUrlEncoded
    @Post("ppt/taskAPI/moveActivesort")
    LiveData<Resource2<Result>> moveActiveSort(@Field("data") String data);

    /**
     * Same data format as moveActiveSort but under the group path, so group activities are
     * reordered through this endpoint instead.
     */
    @FormUrlEncoded
    @Post("ppt/groupAPI/moveActivesort")
    LiveData<Resource2<Result>> moveGroupActiveSort(@Field("data") String data);

    @GetRequest("ppt/taskAPI/getList")
    LiveData<Resource2<Result<List<MissionListData>>>> getMissionList(@QueryMap Map<String, Object> params);

    @FormUrlEncoded
    @Post("teachingClassPhoneManage/phone/update-clazzorder")
    LiveData<Resource2<DataModel>> updateClassOrder(@Field("courseId") String courseId,
                                                    @Field("cpi") String cpi,
                                                    @Field("clazzIds") String clazzIds);

    /**
     * The full URL comes from the caller and replaces the base URL for this request.
     */
    @GetRequest
    LiveData<Resource2<Result<List<ContactPersonInfo>>>> getContactsByUrl(@Url String url);

    @GetRequest
    retrofit2.Call<Result> getResultSync(@Url String url);

    // 圈子社群数据接口
    @FormUrlEncoded
    @Post("apis/circle/getUserCircleTopicStats")
    LiveData<Resource2<Result>> getCircleTopicStats(@Field("puid") String puid,
                                                     @Field("circleId") String circleId,
                                                     @Field("bbsid") String bbsid,
                                                     @Field("tags") String tags);

    /**
     * Returns a Call rather than LiveData, so the caller decides the thread and handles the
     * response itself.
     */
    @GetRequest
    retrofit2.Call<Result> getRawResult(@Url String url);
}
