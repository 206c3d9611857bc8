/*
 * Declares a Retrofit service with two GET endpoints. Each result comes back as LiveData of
 * Resource2, so callers observe a loading, success or error state instead of blocking.
 */
package com.elnoren.fanya.aphone;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.study.contacts.coursebean.TeacherListData;
import com.gartetor.loader.Data2;

import retrofit2.http.Query;
import retrofit2.http.GET;

public interface ClassPersonApi {

     /**
      * Fetches one page of the class member list. page, pageSize and order are passed through
      * unchanged as query values, and the body is typed as Data2.
      */
     @GET("teachingClassPhoneManage/phone/getclassperson")
     LiveData<Resource2<Data2>> getClassPersons(
             @Query("classId") String clazzId,
             @Query("courseId") String courseId,
             @Query("innerGroupId") String innerId,
             @Query("page") int page,
             @Query("pageSize") int pageSize,
             @Query("order") int order);


     /**
      * The class id goes out under the query key clazzId here, but under classId in
      * getClassPersons.
      */
     @GET("teachingClassPhoneManage/phone/getallteacher_stu")
     LiveData<Resource2<TeacherListData>> getAllTeachers(
             @Query("courseId") String courseId,
             @Query("clazzId") String clazzId
     );

}
