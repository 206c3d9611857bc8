/*
 * Declares a Retrofit service for teaching-class members and IM user info: one call lists a
 * class's teachers and students, one pages class persons with an order flag, and one reads IM user
 * info for a puid. The two LiveData methods need a LiveData call adapter; getImUserInfo returns a
 * Call the caller runs.
 */
package app.contacts.api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.study.contacts.coursebean.ResponseResult;
import com.elnoren.study.contacts.coursebean.TeacherListData;
import com.gartetor.loader.Data2;

import retrofit2.http.Query;
import retrofit2.http.GET;

public interface TeachingClassApi {

    /**
     * A compile-time constant ending in a slash, as Retrofit requires of a base URL. It holds the
     * same text as ContactsApi.learnBaseUrl but is a separate field.
     */
    String learnBaseUrl = "https://learn.example/";

    /**
     * 获取班级成员列表，包括老师和学生
     *
     * @param courseId 课程id
     * @param clazzId  班级id
     */
    @GET("teachingClassPhoneManage/phone/getallteacher_stu")
    LiveData<Resource2<TeacherListData>> getClassTeachersAndStudents(@Query("courseId") String courseId,
                                                                     @Query("clazzId") String clazzId);

    /**获取班级成员信息
     *
     */
    @GET("teachingClassPhoneManage/phone/getclassperson")
    LiveData<Resource2<Data2>>getClassPersons(@Query("classId") String classId,
                                              @Query("courseId") String courseId,
                                              @Query("innerGroupId") String innerGroupId,
                                              @Query("page") int page,
                                              @Query("pageSize") int size,
                                              @Query("order") int order);

    /**
     * 获取IM用户信息
     */
    @GET("apis/im/getImUserinfo")
    retrofit2.Call<ResponseResult> getImUserInfo(@Query("puid") String puid,
                                                 @Query("onlyid") String onlyId
    );
}
