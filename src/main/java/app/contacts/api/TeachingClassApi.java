package app.contacts.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.study.contacts.coursebean.ResponseResult;
import com.elnoren.study.contacts.coursebean.TeacherListData;
import com.gartetor.loader.Data2;

import http.ApiParam;
import http.GetRequest;

/**
 * Declares the teaching-class member endpoints. getClassPersons targets the same getclassperson
 * path that ClassUrls builds by hand, but here the interface annotations serialise the parameters.
 * It also sends an order value, which the ClassUrls builders never send.
 */
public interface TeachingClassApi {

    /**
     * Holds the same value as ContactsApi.learnBaseUrl. The trailing "/" is what lets the relative
     * teachingClassPhoneManage paths resolve under this host.
     */
    String learnBaseUrl = "https://learn.example/";

    /**
     * 获取班级成员列表，包括老师和学生
     *
     * @param courseId 课程id
     * @param clazzId  班级id
     */
    @GetRequest("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<Resource2<TeacherListData>> getClassTeachersAndStudents(@ApiParam("courseId") String courseId,
                                                                     @ApiParam("clazzId") String clazzId);

    /**获取班级成员信息
     *
     */
    @GetRequest("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Data2>>getClassPersons(@ApiParam("classId") String classId,
                                              @ApiParam("courseId") String courseId,
                                              @ApiParam("innerGroupId") String innerGroupId,
                                              @ApiParam("page") int page,
                                              @ApiParam("pageSize") int size,
                                              @ApiParam("order") int order);

    /**
     * 获取IM用户信息
     */
    @GetRequest("apis/im/getImUserinfo")
    retrofit2.Call<ResponseResult> getImUserInfo(@ApiParam("puid") String puid,
                                                 @ApiParam("onlyid") String onlyId
    );
}
