package com.elnoren.fanya.aphone;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.fanya.common.model.TeacherListData;
import com.gartetor.loader.Data2;

import http.ApiParam;
import http.GetRequest;

/**
 * Retrofit-style declarations for class membership queries; each call returns LiveData wrapping
 * the result state.
 */
public interface ClassPersonApi {

     /**
      * page and pageSize control paging; innerGroupId narrows the listing to a group inside the
      * class.
      */
     @GetRequest("teachingClassPhoneManage/phone/getclassperson")
     LiveData<Resource2<Data2>> getClassPersons(
             @ApiParam("classId") String clazzId,
             @ApiParam("courseId") String courseId,
             @ApiParam("innerGroupId") String innerId,
             @ApiParam("page") int page,
             @ApiParam("pageSize") int pageSize,
             @ApiParam("order") int order);


     /**
      * This endpoint names the class parameter "clazzId", while getClassPersons sends "classId".
      */
     @GetRequest("teachingClassPhoneManage/phone/getallteacher_stu")
     LiveData<Resource2<TeacherListData>> getAllTeachers(
             @ApiParam("courseId") String courseId,
             @ApiParam("clazzId") String clazzId
     );

}
